package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * What a renewal replaces: the password only, or the id and the password.
 */
public enum RenewalTargetType {
    PASSWORD,
    ID_PASSWORD
}

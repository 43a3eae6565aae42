package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * AUTO lets the server make the new values; MANUAL takes them from the caller.
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}

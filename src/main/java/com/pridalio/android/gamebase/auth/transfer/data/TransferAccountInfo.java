package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The id and password that move the account to another device
 * (Gamebase.transferAccountWithIdPLogin).
 */
public final class TransferAccountInfo extends ValueObject {
    public String accountId;
    public String accountPassword;
}

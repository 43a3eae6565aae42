package com.pridalio.android.iap.google.transaction;

import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.IapProfile;

/**
 * Starts a transaction: reserved when a profile from a reservation is known, unreserved for an
 * account alone.
 */
public class PurchaseInfoBuilder {

    public static ReservedTransaction.ReservedTransactionBuilder builder(IapProfile profile) {
        return ReservedTransaction.builder(profile);
    }

    public static UnreservedTransaction.UnreservedTransactionBuilder builder(IapAccount account) {
        return UnreservedTransaction.builder(account);
    }
}

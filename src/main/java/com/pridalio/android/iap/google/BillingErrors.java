package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.google.billing.BillingException;

class BillingErrors {

    /**
     * Keeps the store's code and the BillingException as the cause.
     */
    static IapException toIapException(BillingException e) {
        return new IapException(BillingResultMapper.toIapResult(e.getBillingResult(), e));
    }
}

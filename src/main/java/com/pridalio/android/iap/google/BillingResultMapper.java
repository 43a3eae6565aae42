package com.pridalio.android.iap.google;

import com.android.billingclient.api.BillingResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.details.ResultCodes;

/**
 * The store's response codes are kept as the result code (unknown ones become 9999).
 */
class BillingResultMapper {

    static IapResult toIapResult(BillingResult result) {
        return toIapResult(result, null);
    }

    static IapResult toIapResult(BillingResult result, Throwable cause) {
        int code = result.getResponseCode();
        return new IapResult(ResultCodes.toKnownCode(code),
                ResultCodes.getResultMessage(code, result.getDebugMessage()), cause);
    }
}

package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Helper methods for {@link BillingResult}
 */
public class BillingResultUtil {
    /**
     * Builds a result for response codes produced locally rather than by the billing service.
     */
    static BillingResult newResult(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Returns true if the given result is success.(code is 0)
     *
     * @param result the result
     * @return true if success
     */
    public static boolean isSuccess(BillingResult result) {
        // Only OK counts as success; every other response code, including USER_CANCELED, makes
        // isFailure true.
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Returns true if the given result is failure.(code is not 0)
     *
     * @param result the result
     * @return true if failure
     */
    public static boolean isFailure(BillingResult result) {
        return !isSuccess(result);
    }

}

/*
 * Provides fixed BillingResult values for outcomes the wrapper decides on itself: success, a
 * missing result list, a timeout and a client not yet set up.
 */
package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

/**
 * Results made here rather than by the store.
 */
class BillingResults {
    static final BillingResult OK = BillingResultUtil.newResult(BillingResponseCode.OK, "");
    static final BillingResult ERROR = BillingResultUtil.newResult(BillingResponseCode.ERROR, "No result list.");
    /**
     * Uses the store's own SERVICE_TIMEOUT code, so callers handle a local timeout like one the
     * store reports.
     */
    static final BillingResult TIMEOUT = BillingResultUtil.newResult(BillingResponseCode.SERVICE_TIMEOUT, "Timed out.");
    static final BillingResult SERVICE_DISCONNECTED =
            BillingResultUtil.newResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not set up.");
}

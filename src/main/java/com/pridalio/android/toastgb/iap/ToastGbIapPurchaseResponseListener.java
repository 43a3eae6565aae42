/*
 * Receives the result and purchase of one purchase request, by store code.
 */
package com.pridalio.android.toastgb.iap;

public interface ToastGbIapPurchaseResponseListener {
    void onPurchaseResponse(String storeCode, ToastGbIapResult result, ToastGbIapPurchase purchase);
}

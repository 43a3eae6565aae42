/*
 * Receives a single purchase result for the given store code.
 */
package com.pridalio.android.toastgb.iap;

public interface ToastGbIapPurchaseUpdatedListener {
    void onPurchaseUpdated(String storeCode, ToastGbIapPurchaseResult purchaseResult);
}

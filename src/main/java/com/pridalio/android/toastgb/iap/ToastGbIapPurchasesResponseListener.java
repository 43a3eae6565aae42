/*
 * Receives a store's result together with its purchases for one request.
 */
package com.pridalio.android.toastgb.iap;

import java.util.List;

public interface ToastGbIapPurchasesResponseListener {
    void onPurchasesResponse(String storeCode, ToastGbIapResult result, List<ToastGbIapPurchase> purchases);
}

package com.pridalio.android.toastgb.iap;

import java.util.List;

/**
 * The list may be changed by the listener (ToastGbIap removes the result it answers).
 */
public interface ToastGbIapPurchasesUpdatedListener {
    void onPurchasesUpdated(String storeCode, List<ToastGbIapPurchaseResult> purchaseResults);
}

/*
 * Adapts ToastGbIapPurchaseResponseListener: it captures a PurchaseIAPAdapter and a Kotlin
 * Function2, and each onPurchaseResponse call passes them, then the string, the ToastGbIapResult
 * and the ToastGbIapPurchase, to the static _lambda$ONRkRorcI6nDOKVd91YXaRsb0Fc declared on
 * PurchaseIAPAdapter$purchase$1 rather than on PurchaseIAPAdapter itself.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;

import kotlin.jvm.functions.Function2;

public final class _$$Lambda$PurchaseIAPAdapter$purchase$1$ONRkRorcI6nDOKVd91YXaRsb0Fc implements ToastGbIapPurchaseResponseListener {
    private final PurchaseIAPAdapter f$0;
    private final Function2 f$1;

    public _$$Lambda$PurchaseIAPAdapter$purchase$1$ONRkRorcI6nDOKVd91YXaRsb0Fc(PurchaseIAPAdapter purchaseIAPAdapter, Function2 function2) {
        this.f$0 = purchaseIAPAdapter;
        this.f$1 = function2;
    }

    @Override
    public final void onPurchaseResponse(String str, ToastGbIapResult toastGbIapResult, ToastGbIapPurchase toastGbIapPurchase) {
        PurchaseIAPAdapter$purchase$1._lambda$ONRkRorcI6nDOKVd91YXaRsb0Fc(this.f$0, this.f$1, str, toastGbIapResult, toastGbIapPurchase);
    }
}

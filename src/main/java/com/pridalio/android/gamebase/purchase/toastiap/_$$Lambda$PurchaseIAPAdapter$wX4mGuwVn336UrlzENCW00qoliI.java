/*
 * Adapts ToastGbIapPurchaseResponseListener: the constructor captures a PurchaseIAPAdapter and a
 * Kotlin Function2, and each onPurchaseResponse call passes both, followed by the string, the
 * ToastGbIapResult and the ToastGbIapPurchase, to the static
 * PurchaseIAPAdapter._lambda$wX4mGuwVn336UrlzENCW00qoliI. Nothing else is stored or checked.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;

import kotlin.jvm.functions.Function2;

public final class _$$Lambda$PurchaseIAPAdapter$wX4mGuwVn336UrlzENCW00qoliI implements ToastGbIapPurchaseResponseListener {
    private final PurchaseIAPAdapter f$0;
    private final Function2 f$1;

    public _$$Lambda$PurchaseIAPAdapter$wX4mGuwVn336UrlzENCW00qoliI(PurchaseIAPAdapter purchaseIAPAdapter, Function2 function2) {
        this.f$0 = purchaseIAPAdapter;
        this.f$1 = function2;
    }

    @Override
    public final void onPurchaseResponse(String str, ToastGbIapResult toastGbIapResult, ToastGbIapPurchase toastGbIapPurchase) {
        PurchaseIAPAdapter._lambda$wX4mGuwVn336UrlzENCW00qoliI(this.f$0, this.f$1, str, toastGbIapResult, toastGbIapPurchase);
    }
}

/*
 * Adapts a Kotlin Function2 to ToastGbIapPurchasesResponseListener: the function is captured once,
 * and each onPurchasesResponse call hands it, with the string, the ToastGbIapResult and the
 * purchase list, to the static PurchaseIAPAdapter._lambda$RvEi05wx4bSzZVNmeKBNHnYOJBE. No result
 * is examined here.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class _$$Lambda$PurchaseIAPAdapter$RvEi05wx4bSzZVNmeKBNHnYOJBE implements ToastGbIapPurchasesResponseListener {
    private final Function2 f$0;

    public _$$Lambda$PurchaseIAPAdapter$RvEi05wx4bSzZVNmeKBNHnYOJBE(Function2 function2) {
        this.f$0 = function2;
    }

    @Override
    public final void onPurchasesResponse(String str, ToastGbIapResult toastGbIapResult, List list) {
        PurchaseIAPAdapter._lambda$RvEi05wx4bSzZVNmeKBNHnYOJBE(this.f$0, str, toastGbIapResult, list);
    }
}

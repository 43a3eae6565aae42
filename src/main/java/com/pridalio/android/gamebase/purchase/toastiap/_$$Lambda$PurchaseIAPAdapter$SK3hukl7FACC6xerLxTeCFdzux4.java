/*
 * Adapts ToastGbIapProductDetailsResponseListener to a static PurchaseIAPAdapter method: the
 * constructor captures an adapter instance and a Kotlin Function3, and each
 * onProductDetailsResponse call forwards both, then the string, the ToastGbIapResult and the two
 * lists in their received order, to _lambda$SK3hukl7FACC6xerLxTeCFdzux4. Nothing is stored between
 * calls.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;

import java.util.List;

import kotlin.jvm.functions.Function3;

public final class _$$Lambda$PurchaseIAPAdapter$SK3hukl7FACC6xerLxTeCFdzux4 implements ToastGbIapProductDetailsResponseListener {
    private final PurchaseIAPAdapter f$0;
    private final Function3 f$1;

    public _$$Lambda$PurchaseIAPAdapter$SK3hukl7FACC6xerLxTeCFdzux4(PurchaseIAPAdapter purchaseIAPAdapter, Function3 function3) {
        this.f$0 = purchaseIAPAdapter;
        this.f$1 = function3;
    }

    @Override
    public final void onProductDetailsResponse(String str, ToastGbIapResult toastGbIapResult, List list, List list2) {
        PurchaseIAPAdapter._lambda$SK3hukl7FACC6xerLxTeCFdzux4(this.f$0, this.f$1, str, toastGbIapResult, list, list2);
    }
}

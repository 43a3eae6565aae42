/*
 * Requests consumable purchases for the given store code through the passed purchasable. Each
 * receipt is shown to the receipt listeners, and then the list goes to the optional callback.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Request the not-consumed item list.
 *
 * This function is only for internal usage.
 */
internal suspend fun GamebaseToastIap.requestItemListOfNotConsumedOnMain(
    activity: Activity,
    storeCode: String,
    purchasable: GamebaseToastPurchasable?,
    callback: GamebaseDataCallback<List<PurchasableReceipt>>?
) {
    // A null purchasable gives a not-initialized error to the callback, if there is one, and no
    // request is made.
    if (purchasable == null) {
        if (null != callback) {
            callback.onCallback(null, IapErrors.purchasableNotInitialized())
        }
        return
    }

    // Each receipt reaches the listeners with the same exception the callback later gets, so
    // listeners and caller see the same error state. All listeners run before the callback.
    purchasable.requestConsumablePurchases(activity, storeCode) { consumablePurchases, consumablePurchasesException ->

        consumablePurchases?.forEach { consumablePurchase ->
            this.notifyReceiptListeners(storeCode, consumablePurchase, consumablePurchasesException)
        }

        callback?.onCallback(
            consumablePurchases,
            consumablePurchasesException
        )
    }
}

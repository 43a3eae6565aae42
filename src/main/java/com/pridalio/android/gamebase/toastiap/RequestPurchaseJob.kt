/*
 * Starts a purchase of an item identified by sequence number through the stored purchasable. The
 * outcome is reported twice: first to the registered purchase listeners, then to the caller's
 * callback.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callbacks.notifyDataCallback

internal suspend fun GamebaseToastIap.runRequestPurchase(
    activity: Activity,
    itemSeq: Long,
    callback: GamebaseDataCallback<PurchasableReceipt>
) {
    val purchasable = purchasable
    // Without a purchasable, the caller gets an initialization error and the purchase listeners
    // are not notified.
    if (purchasable == null) {
        callback.notifyDataCallback(null, IapErrors.purchasableNotInitialized())
        return
    }
    // Listeners receive null for the Gamebase product id and the payload, because this path
    // identifies the item only by itemSeq.
    purchasable.purchase(
        activity,
        storeCode,
        itemSeq,
        userInfo
    ) { purchasableReceipt: PurchasableReceipt?, gamebaseException: GamebaseException? ->
        notifyPurchaseListeners(
            configuration.appKey, storeCode, itemSeq, null, null,
            purchasableReceipt, gamebaseException
        )
        callback.notifyDataCallback(purchasableReceipt, gamebaseException)
    }
}

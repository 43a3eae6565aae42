/*
 * Starts a purchase of a GamebaseProduct with an optional payload. The receipt or error is
 * forwarded first to the purchase listeners, then to the caller's callback.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callbacks.notifyDataCallback

internal suspend fun GamebaseToastIap.runRequestPurchaseWithPayload(
    activity: Activity,
    product: GamebaseToastIap.GamebaseProduct,
    payload: String?,
    gamebaseProductId: String?,
    callback: GamebaseDataCallback<PurchasableReceipt>
) {
    // If purchasable is null, the function returns without calling the callback.
    val purchasable = purchasable ?: return
    // marketItemId and gamebaseProductId are force-unwrapped, so a product missing either one
    // throws NullPointerException before any purchase starts. Listeners get the separate
    // gamebaseProductId argument, not the product's own id.
    purchasable.purchase(
        activity,
        storeCode,
        product.marketItemId!!,
        product.gamebaseProductId!!,
        userInfo,
        payload
    ) { purchasableReceipt: PurchasableReceipt?, gamebaseException: GamebaseException? ->
        notifyPurchaseListeners(
            configuration.appKey, storeCode, null, gamebaseProductId, payload,
            purchasableReceipt, gamebaseException
        )
        callback.notifyDataCallback(purchasableReceipt, gamebaseException)
    }
}

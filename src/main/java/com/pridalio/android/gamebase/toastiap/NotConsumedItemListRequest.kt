/*
 * Reads storeCode and purchasable once, then passes them to requestItemListOfNotConsumedInternal
 * with the callback adapted through notifyDataCallback.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callbacks.notifyDataCallback

internal suspend fun GamebaseToastIap.suspendRequestItemListOfNotConsumed(
    activity: Activity,
    callback: GamebaseDataCallback<List<PurchasableReceipt>>
) {
    // The values read here are the ones this request uses, even if the properties change later.
    val _storeCode = storeCode
    val _purchasable = this.purchasable
    requestItemListOfNotConsumedInternal(
        activity,
        _storeCode,
        _purchasable,
        callback::notifyDataCallback
    )
}

/*
 * Fetches activated purchases from the purchasable held by GamebaseToastIap, shows each receipt to
 * the receipt listeners, then gives the list and error to the callback.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.callbacks.notifyDataCallback

internal fun GamebaseToastIap.requestActivatedPurchasesInScope(
    activity: Activity,
    callback: GamebaseDataCallback<List<PurchasableReceipt>>
) {
    // With no purchasable, the callback gets a not-initialized error and no request is made.
    val purchasable = this.purchasable ?: return callback.notifyDataCallback(null, IapErrors.purchasableNotInitialized())

    purchasable.requestActivatedPurchases(activity, storeCode) { receipts, exception ->
        receipts?.forEach { receipt ->
            this.notifyReceiptListeners(storeCode, receipt, exception)
        }
        callback.notifyDataCallback(receipts, exception)
    }
}

/*
 * Handles a retry-transaction request by querying the items that have not been consumed yet. The
 * query's success or failure is turned into a callback result.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.callbacks.notifyDataCallback

internal suspend fun GamebaseToastIap.runRequestRetryTransaction(
    activity: Activity,
    callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
) {
    // storeCode and purchasable are read once into locals, so the query uses a single snapshot of
    // both.
    val storeCode = storeCode
    val purchasable = purchasable
    requestItemListOfNotConsumedInternal(
        activity,
        storeCode,
        purchasable
    ) { _: List<PurchasableReceipt?>?, gamebaseException: GamebaseException? ->
        if (Gamebase.isSuccess(gamebaseException)) {
            // The returned receipts are ignored: a successful query always reports empty success
            // and fail lists.
            val result = PurchasableRetryTransactionResult()
            result.successList = emptyList()
            result.failList = emptyList()
            callback.notifyDataCallback(result, null)
        } else {
            // On failure, the callback gets a null result together with the error.
            callback.notifyDataCallback(null, gamebaseException)
        }
    }
}

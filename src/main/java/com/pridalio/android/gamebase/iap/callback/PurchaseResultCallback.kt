/*
 * Reports a purchase outcome in a single call. The item and store identifiers, payload, receipt
 * and exception are each nullable.
 */
package com.pridalio.android.gamebase.iap.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

interface PurchaseResultCallback : IapBaseCallback {
    fun onPurchaseResult(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?,
    )
}

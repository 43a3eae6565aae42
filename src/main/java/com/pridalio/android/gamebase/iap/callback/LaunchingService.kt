package com.pridalio.android.gamebase.iap.callback

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Told of each receipt the store gives back (not consumed or activated purchases).
 */
interface LaunchingService : IapBaseCallback {
    fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt)
}

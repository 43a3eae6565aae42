package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.PurchaseException

/**
 * Creates the store behind the purchase bridge.
 * Plain body for now (issue 6): no store is created yet, so the bridge runs without one.
 */
object PurchaseProvider {
    @JvmStatic
    @Throws(PurchaseException::class)
    fun newToastPurchasable(): GamebaseToastPurchasable =
        throw PurchaseException("No purchase module is available.")
}

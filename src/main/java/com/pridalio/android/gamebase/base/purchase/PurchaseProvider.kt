package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.PurchaseException
import com.pridalio.android.gamebase.purchase.toastiap.ToastIapBuildInfo

/**
 * Creates the store behind the purchase bridge: the purchase module's adapter, found by its class
 * name, so a build without the module gets a PurchaseException.
 */
object PurchaseProvider {
    @JvmStatic
    @Throws(PurchaseException::class)
    fun newToastPurchasable(): GamebaseToastPurchasable = try {
        Class.forName("${ToastIapBuildInfo.PACKAGE_NAME}.PurchaseIAPAdapter")
            .getDeclaredConstructor().newInstance() as GamebaseToastPurchasable
    } catch (e: ReflectiveOperationException) {
        throw PurchaseException("No purchase module is available.", e)
    }
}

package com.pridalio.android.gamebase.base

import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback

/**
 * Takes the listeners that report purchase results, and keeps none: each purchase result already
 * reaches the internal report (its only listener) through GamebaseAnalytics' PurchaseListener, and
 * a second path would report every purchase twice.
 */
object PaymentResultReporter {
    @JvmStatic
    fun addListener(listener: PurchaseResultCallback) {
    }
}

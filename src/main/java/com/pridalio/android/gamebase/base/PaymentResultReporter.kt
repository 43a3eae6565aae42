package com.pridalio.android.gamebase.base

import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the listeners that report purchase results. Nothing tells them of a result: each purchase
 * result already reaches the internal report (its only listener) through GamebaseAnalytics'
 * PurchaseListener, and a second path would report every purchase twice.
 */
object PaymentResultReporter {
    private val listeners = CopyOnWriteArraySet<PurchaseResultCallback>()

    @JvmStatic
    fun addListener(listener: PurchaseResultCallback) {
        listeners.add(listener)
    }
}

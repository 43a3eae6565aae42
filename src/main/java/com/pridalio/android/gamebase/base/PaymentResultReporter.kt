package com.pridalio.android.gamebase.base

import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the listeners that report purchase results.
 * Plain body for now (issue 6): the listeners are kept; nothing tells them of a result yet.
 */
object PaymentResultReporter {
    private val listeners = CopyOnWriteArraySet<PurchaseResultCallback>()

    @JvmStatic
    fun addListener(listener: PurchaseResultCallback) {
        listeners.add(listener)
    }
}

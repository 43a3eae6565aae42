/*
 * Turns a purchase result into one purchaseUpdated event, sent to every registered event handler,
 * carrying only the newest Promo receipt.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

internal object BroadcastLatestPromo {

    /**
     * Picks the most recent "Promo" receipt from the given [purchases] and broadcasts
     * it as a "purchaseUpdated" event through [GamebaseEventHandlerManager].
     */
    @JvmStatic
    fun broadcastLatestPromo(
        purchases: List<PurchasableReceipt>?,
        exception: GamebaseException?
    ) {
        // When Gamebase.isSuccess rejects the exception, nothing is broadcast, even if a list came
        // with it.
        if (!Gamebase.isSuccess(exception)) {
            return
        }

        // Receipts are ranked by purchaseTime, so Promo receipts at times 100 and 250 send the 250
        // one. A null list or a list with no Promo receipts sends no event.
        purchases?.filter { purchasableReceipt ->
            return@filter purchasableReceipt.purchaseType == "Promo"
        }?.maxByOrNull { purchasableReceipt ->
            purchasableReceipt.purchaseTime
        }?.let {
            val gamebaseEventMessage = GamebaseEventMessage("purchaseUpdated", it.toJsonString())
            GamebaseEventHandlerManager.notifyAllHandlers(gamebaseEventMessage)
        }
    }
}

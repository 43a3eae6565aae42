package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The receipts that a retried transaction delivered and those it could not.
 */
class PurchasableRetryTransactionResult : ValueObject() {
    var successList: List<PurchasableReceipt> = emptyList()
    var failList: List<PurchasableReceipt> = emptyList()
}

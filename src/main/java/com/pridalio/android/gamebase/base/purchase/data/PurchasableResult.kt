package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * The store's answer to one purchase: its result code, message and cause, and the receipt if any.
 */
class PurchasableResult(
    val code: Int,
    val message: String?,
    val cause: Throwable?,
    val receipt: PurchasableReceipt?
)

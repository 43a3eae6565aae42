/*
 * Mutable receipt fields that a store fills after a purchase.
 */
package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The receipt of a purchase made in the store. Printed as JSON.
 */
class PurchasableReceipt : ValueObject() {
    var itemSeq: Long = 0
    var marketItemId: String? = null
    var gamebaseProductId: String? = null
    var price: Float = 0f
    var currency: String? = null
    /**
     * Starts as an empty string rather than null, unlike the other text fields.
     */
    var paymentSeq: String = ""
    var purchaseToken: String? = null
    var productType: String? = null
    var paymentId: String? = null
    var originalPaymentId: String? = null
    var payload: String? = null
    /**
     * purchaseTime and expiryTime are 0 when unset.
     */
    var purchaseTime: Long = 0
    var expiryTime: Long = 0
    var userId: String? = null
    var purchaseType: String? = null
}

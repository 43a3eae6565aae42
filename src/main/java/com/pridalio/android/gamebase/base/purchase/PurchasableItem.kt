package com.pridalio.android.gamebase.base.purchase

import com.pridalio.android.gamebase.base.ValueObject

/**
 * An item of the store, joined with its product on the Gamebase server. Printed as JSON.
 */
class PurchasableItem : ValueObject() {
    var itemSeq: Long = 0
    var price: Float = 0f
    var currency: String? = null
    var itemName: String? = null
    var marketItemId: String? = null
    var productType: String? = null
    var isActive: Boolean = false
    var localizedPrice: String? = null
    var localizedTitle: String? = null
    var localizedDescription: String? = null
    var gamebaseProductId: String? = null

    companion object {
        /**
         * Reads the JSON that toString writes. Text that does not parse gives null.
         */
        @JvmStatic
        fun from(json: String?): PurchasableItem? = try {
            ValueObject.fromJson(json, PurchasableItem::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Contract between Gamebase and a store. init takes the IAP configuration. Purchases and queries
 * then answer through a callback that takes a nullable result and a nullable GamebaseException.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * A store behind the purchase bridge. Every result comes back through the given function.
 */
interface GamebaseToastPurchasable {
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration)

    /**
     * Buys an item by its item sequence number.
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (receipt: PurchasableReceipt?, error: GamebaseException?) -> Unit
    )

    /**
     * Buys by store item id and Gamebase product id; developerPayload may be null.
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (receipt: PurchasableReceipt?, error: GamebaseException?) -> Unit
    )

    fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        callback: (result: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    )

    /**
     * Unlike the other calls, this one accepts a null activity.
     */
    fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        callback: (result: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    )

    /**
     * The callback gets valid and invalid products as separate lists.
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (
            products: List<PurchasableItem>?,
            invalidProducts: List<PurchasableItem>?,
            exception: GamebaseException?
        ) -> Unit
    )
}

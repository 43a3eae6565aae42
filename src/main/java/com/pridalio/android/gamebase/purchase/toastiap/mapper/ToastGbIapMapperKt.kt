/*
 * Extension functions turn ToastGbIap SDK objects into Gamebase errors, items, receipts and
 * results. toPurchasableResult wraps the purchase through toPurchasableReceipt. That receipt takes
 * its item sequence from parseItemSeq and its Gamebase product id from the JSON payload through
 * extractGamebaseProductId. The functions only copy fields into new objects and keep no state.
 */
package com.pridalio.android.gamebase.purchase.toastiap.mapper

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.data.PurchasableResult
import com.pridalio.android.toastgb.iap.ToastGbIapProduct
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult
import com.pridalio.android.toastgb.iap.ToastGbIapResult

import org.json.JSONObject

/**
 * SDK codes 1 and 106 get their own Gamebase codes, and every other code, such as 7, becomes 4201.
 * The SDK code, message and cause stay available in a nested GamebaseException under "ToastGbIap".
 */
fun ToastGbIapResult.toGamebaseException(domain: String): GamebaseException =
    GamebaseError.newError(
        domain,
        when (code) {
            1 -> 4002
            106 -> 4007
            else -> 4201
        },
        GamebaseException("ToastGbIap", code, message, cause)
    )

fun ToastGbIapProduct.toPurchasableItem(): PurchasableItem =
    PurchasableItem().also {
        // A numeric sequence like "1000123" gives 1000123L; a value such as "abc" gives -1.
        it.itemSeq = productSeq.parseItemSeq()
        it.price = price
        it.currency = currency
        it.itemName = productName
        it.marketItemId = productId
        it.productType = productType
        it.isActive = isActive
        it.localizedPrice = localizedPrice
        it.localizedTitle = localizedTitle
        it.localizedDescription = localizedDescription
    }

fun ToastGbIapPurchase.toPurchasableReceipt(): PurchasableReceipt =
    PurchasableReceipt().also {
        it.itemSeq = productSequence.parseItemSeq()
        it.marketItemId = productId
        // The product id comes from gamebasePayload, while developerPayload is copied unchanged
        // into payload below.
        it.gamebaseProductId = gamebasePayload.extractGamebaseProductId()
        it.price = price
        it.currency = priceCurrencyCode
        it.paymentSeq = paymentSequence
        it.purchaseToken = accessToken
        it.productType = productType
        it.paymentId = paymentId
        it.originalPaymentId = originalPaymentId
        it.payload = developerPayload
        it.purchaseTime = purchaseTime
        it.expiryTime = expiryTime
        it.userId = userId
        it.purchaseType = purchaseType
    }

/**
 * When the SDK result has no purchase, the receipt passed on is null.
 */
fun ToastGbIapPurchaseResult.toPurchasableResult(): PurchasableResult =
    PurchasableResult(
        code,
        message,
        cause,
        purchase?.toPurchasableReceipt()
    )

/**
 * Gives null for null or empty text, and for text that isn't a JSON object, since that is replaced
 * by an empty object. It also gives null when the key is missing or getString throws.
 * {"gamebaseProductId":"gem_100"} yields "gem_100".
 */
fun String?.extractGamebaseProductId(): String? {
    if (isNullOrEmpty()) {
        return null
    }

    val payload = try {
        JSONObject(this)
    } catch (e: Exception) {
        JSONObject()
    }

    return if (payload.has("gamebaseProductId")) {
        try {
            payload.getString("gamebaseProductId")
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
}

/**
 * 숫자가 아닌 경우엔 -1
 */
fun String.parseItemSeq(): Long = toLongOrNull() ?: -1L

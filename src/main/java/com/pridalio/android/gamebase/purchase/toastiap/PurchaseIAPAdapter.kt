/*
 * Connects the Gamebase purchase interface to the ToastGbIap SDK and maps each SDK result into
 * Gamebase receipts, items and exceptions. init turns the Gamebase IAP settings into an SDK
 * configuration and runs the SDK initialization on the UI thread; the other calls go straight to
 * the SDK it configures. An AtomicBoolean gate lets only one purchase run at a time. The gate is
 * set before any work and cleared when the SDK responds, when it reports a purchase already in
 * progress, or when the product lookup fails. Successful product-details responses refill a shared
 * itemSeq-to-productId cache, which the itemSeq purchase path reads before it asks the SDK again.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.ZoneTypeChecker
import com.pridalio.android.gamebase.base.config.ConfigReader
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.util.ClassNameFormatter
import com.pridalio.android.gamebase.purchase.toastiap.mapper.parseItemSeq
import com.pridalio.android.gamebase.purchase.toastiap.mapper.toGamebaseException
import com.pridalio.android.gamebase.purchase.toastiap.mapper.toPurchasableItem
import com.pridalio.android.gamebase.purchase.toastiap.mapper.toPurchasableReceipt
import com.pridalio.android.gamebase.reportInternal
import com.pridalio.android.toastgb.iap.ToastGbIap
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams
import com.pridalio.android.toastgb.iap.ToastGbInProgressException
import com.pridalio.android.toastgb.iap.ToastGbServiceZone
import com.pridalio.android.toastgb.iap.ToastGbStoreCode
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Per-instance state shared across calls is the purchase gate and the itemSeq cache, both held in
 * java.util.concurrent types.
 */
internal class PurchaseIAPAdapter : GamebaseToastPurchasable {

    companion object {
        /**
         * DOMAIN tags every GamebaseError and mapped exception raised here, while TAG prefixes log
         * lines and internal report domains.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
        private const val TAG = "PurchaseIAPAdapter"
    }

    // To prevent multiple purchase requests
    private val processingPurchase: AtomicBoolean = AtomicBoolean(false)
    /**
     * Plain get/set over the AtomicBoolean, so the purchase methods read and write the gate like
     * an ordinary Boolean.
     */
    private var isProcessingPurchase: Boolean
        get() = processingPurchase.get()
        set(value) = processingPurchase.set(value)

    // To store responseOfServer<itemSeq, productId>
    private val itemSeqMap: ConcurrentHashMap<Long, String> = ConcurrentHashMap()

    /**
     * The SDK is initialized only after both store checks pass; if either check fails, the method
     * logs, reports internally and returns without calling ToastGbIap.initialize.
     */
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration) {
        Logger.d(TAG, "init($gbIapConfiguration)")

        // Alpha and beta zone types map to their own SDK zones, and any other value, unknown ones
        // included, falls to REAL.
        val zone = when {
            ZoneTypeChecker.isAlpha(gbIapConfiguration.zoneType) -> ToastGbServiceZone.ALPHA
            ZoneTypeChecker.isBeta(gbIapConfiguration.zoneType) -> ToastGbServiceZone.BETA
            else -> ToastGbServiceZone.REAL
        }
        // Sandbox is forced only in REAL: a beta zone with isLaunchingSandbox true gives false, so
        // no forced URL is set for it here.
        val isForceSandBox = zone == ToastGbServiceZone.REAL && gbIapConfiguration.isLaunchingSandbox

        // The builder receives the activity's application context, not the Activity itself.
        val iapConfigBuilder = ToastGbIapConfiguration.newBuilder(gbIapConfiguration.activity.applicationContext)
            .setAppKey(gbIapConfiguration.appKey)
            .setServiceZone(zone)

        val storeCode = gbIapConfiguration.storeCode
        // The store must have its purchase module class present; see isAvailableStore.
        if (!isAvailableStore(storeCode)) {
            val errorMessage = "The storeCode($storeCode) module is not included in this build."
            Logger.e(TAG, errorMessage)

            reportInternal(
                domain = "$TAG.init()",
                message = errorMessage
            )
            return
        }
        // The store code must also be a key in storeIdMap, or the SDK is never initialized.
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            val errorMessage = "The storeCode($storeCode) is not defined in Gamebase IAP Console."
            Logger.e(TAG, errorMessage)

            reportInternal(
                domain = "$TAG.init()",
                message = errorMessage
            )
            return
        }

        // This forced URL can still be replaced by the meta-data value read below, because that
        // read comes after this branch.
        if (isForceSandBox) {
            iapConfigBuilder.setForcedUrl("https://sandbox-api-iap.example")
        }
        // The app's meta-data com.pridalio.iap.api.url, when set, points the purchase SDK at that
        // IAP server instead.
        val context = gbIapConfiguration.activity.applicationContext
        // If the meta-data key is absent, the returned first value is null and the builder stays
        // as it is.
        ConfigReader.read(context, "com.pridalio.iap.api.url", null as String?, false).first?.let {
            iapConfigBuilder.setForcedUrl(it)
        }
        // Only the single configured store is registered with the SDK.
        iapConfigBuilder.addStore(storeCode)

        // Initialization is posted to the UI thread, so init returns before it runs and its
        // failures never reach the caller; they are only logged or reported.
        gbIapConfiguration.activity.runOnUiThread {
            Logger.v(TAG, "ToastGbIap.initialize()")

            try {
                ToastGbIap.initialize(iapConfigBuilder.build())
            } catch (exception: Exception) {
                // An empty app key is reported internally as the likely cause, while any other
                // exception is only printed and logged.
                if (gbIapConfiguration.appKey.isEmpty()) {
                    val errorMessage = "The app key of the IAP is empty.\nThis is not a normal situation."
                    Logger.e(TAG, errorMessage)

                    reportInternal(
                        domain = "$TAG.init()",
                        message = errorMessage
                    )

                } else {
                    exception.printStackTrace()
                    Logger.e(TAG, "Exception from ToastGbIap.initialize() : ${exception.message}")
                }
            }
        }
    }

    /**
     * This path resolves itemSeq to a market product id through requestProductId and then starts
     * the SDK purchase, passing the Gamebase payload as a JSON string.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (receipt: PurchasableReceipt?, error: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        // To prevent multiple purchase requests
        if (isProcessingPurchase) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            // A second call while the gate is set fails at once with code 4003 and leaves the
            // running purchase untouched.
            return callback(null, GamebaseError.newError(DOMAIN, 4003))
        }
        // The gate is set before the asynchronous lookup, so a call that arrives during the lookup
        // is rejected too.
        isProcessingPurchase = true

        requestProductId(activity, storeCode, itemSeq, itemSeqMap) { targetProductId, error ->
            if (error != null) {
                // The gate must be released here, or every later purchase would be rejected with
                // 4003.
                isProcessingPurchase = false
                return@requestProductId callback(null, error)
            }

            // targetProductId cannot be null here, because requestProductId passes a null id only
            // together with a non-null error.
            val purchaseFlowParams = ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId(targetProductId!!)
                .setGamebasePayload(gamebasePayload.toString())
                .build()

            try {
                // The response handler clears the gate before branching, so success and failure
                // both release it.
                ToastGbIap.purchase(activity, storeCode, purchaseFlowParams) { responseStoreCode, responseResult, responseData ->
                    isProcessingPurchase = false
                    if (responseResult.isSuccess) {
                        Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $responseStoreCode, $responseData")
                        // If the SDK reports success with null data, the caller receives a null
                        // receipt together with a null error.
                        callback(responseData?.toPurchasableReceipt(), null)
                    } else {
                        val exception = responseResult.toGamebaseException(DOMAIN)
                        Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $exception")

                        callback(null, exception)
                    }
                }
            } catch (exception: ToastGbInProgressException) {
                // The SDK's own in-progress signal maps to the same 4003 code, with the SDK
                // exception attached as the cause.
                isProcessingPurchase = false
                callback(null, GamebaseError.newError(DOMAIN, 4003, exception))
            }
        }
    }

    /**
     * This path has no itemSeq lookup: marketItemId goes to the SDK directly, and developerPayload
     * is passed through as given, null included.
     */
    override fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (receipt: PurchasableReceipt?, error: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $gamebaseProductId, $developerPayload)")

        // To prevent multiple purchase requests
        if (isProcessingPurchase) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            return callback(null, GamebaseError.newError(DOMAIN, 4003))
        }
        isProcessingPurchase = true

        // JSONObject.put changes and returns the same object, so the caller's gamebasePayload
        // itself gains, or overwrites, the gamebaseProductId key.
        val jsonGamebasePayload = gamebasePayload.put("gamebaseProductId", gamebaseProductId)

        val purchaseFlowParams = ToastGbIapPurchaseFlowParams.newBuilder()
            .setProductId(marketItemId)
            .setGamebasePayload(jsonGamebasePayload.toString())
            .setDeveloperPayload(developerPayload)
            .build()

        try {
            // Responses are handled the same way as in the itemSeq purchase: the gate is cleared
            // first, then the result is mapped to a receipt or an exception.
            ToastGbIap.purchase(activity, storeCode, purchaseFlowParams) { responseStoreCode, responseResult, responseData ->
                isProcessingPurchase = false
                if (responseResult.isSuccess) {
                    Logger.d(TAG, "purchase.onPurchaseResponse() is succeeded : $responseStoreCode, $responseData")
                    callback(responseData?.toPurchasableReceipt(), null)
                } else {
                    val exception = responseResult.toGamebaseException(DOMAIN)
                    Logger.w(TAG, "purchase.onPurchaseResponse() is failed : $exception")

                    callback(null, exception)
                }
            }
        } catch (exception: ToastGbInProgressException) {
            isProcessingPurchase = false
            callback(null, GamebaseError.newError(DOMAIN, 4003, exception))
        }
    }

    /**
     * The SDK call is forwarded and each returned purchase is mapped to a receipt; a successful
     * response with a null list yields a null result and a null error.
     */
    override fun requestActivatedPurchases(
        activity: Activity,
        storeCode: String,
        callback: (result: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")

        ToastGbIap.requestActivatedPurchases(activity, storeCode) { responseStoreCode, responseResult, responseData ->
            if (responseResult.isSuccess) {
                Logger.d(TAG, "requestActivatedPurchases.onPurchasesResponse() is succeeded : $responseStoreCode, $responseData")
                callback(responseData?.map { it.toPurchasableReceipt() }, null)
            } else {
                val error = responseResult.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestActivatedPurchases.onPurchasesResponse() is failed : $error")

                callback(null, error)
            }
        }
    }

    /**
     * Unlike the other calls, activity may be null here and is passed to the SDK as it is.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        callback: (result: List<PurchasableReceipt>?, exception: GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        ToastGbIap.requestConsumablePurchases(activity, storeCode) { responseStoreCode, responseResult, responseData ->
            if (responseResult.isSuccess) {
                Logger.d(TAG, "requestConsumablePurchases.onPurchasesResponse() is succeeded : $responseStoreCode, $responseData")
                callback(responseData?.map { it.toPurchasableReceipt() }, null)
            } else {
                val error = responseResult.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestConsumablePurchases.onPurchasesResponse() is failed : $error")

                callback(null, error)
            }
        }
    }

    /**
     * On success the itemSeq cache is rebuilt before the callback, so requestProductId and direct
     * callers both leave it holding the latest valid products.
     */
    override fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (
            products: List<PurchasableItem>?,
            invalidProducts: List<PurchasableItem>?,
            exception: GamebaseException?
        ) -> Unit
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        ToastGbIap.requestProductDetails(activity, storeCode) { responseStoreCode, responseResult, responseProductDetails, responseInvalidProductDetails ->
            if (responseResult.isSuccess) {
                Logger.d(TAG, "requestProductDetails.onProductDetailsResponse() is succeeded : $responseStoreCode, $responseProductDetails, $responseInvalidProductDetails")

                // Clearing first makes the cache match exactly the last successful response,
                // whereas a failed response leaves the previous cache in place.
                itemSeqMap.clear()
                // Only valid products fill the map, so an invalid itemSeq is never resolved from
                // the cache and is checked against a fresh request.
                responseProductDetails?.forEach { product ->
                    itemSeqMap[product.productSeq.parseItemSeq()] = product.productId
                }

                // Valid and invalid products are mapped separately, and a null list from the SDK
                // stays null.
                callback(
                    responseProductDetails?.map { it.toPurchasableItem() },
                    responseInvalidProductDetails?.map { it.toPurchasableItem() },
                    null
                )
            } else {
                val error = responseResult.toGamebaseException(DOMAIN)
                Logger.w(TAG, "requestProductDetails.onProductDetailsResponse() is failed : $error")

                callback(null, null, error)
            }
        }
    }

    /**
     * The check lists the string constants of ToastGbStoreCode and keeps only those whose module
     * class loads, then tests the requested code against that list.
     */
    private fun isAvailableStore(storeCode: String): Boolean {
        // Store codes whose purchase module class is present in this build
        val availableStoreCodes = Utility.getStringFieldValues(ToastGbStoreCode::class.java.name, true).filter { storeCodeItem ->
            try {
                // For example, a constant "ABC" gives package segment abc and class name Purchase
                // followed by ClassNameFormatter.toSuffix("abc").
                val suffixStore = ClassNameFormatter.toSuffix(storeCodeItem.lowercase())
                Class.forName("com.pridalio.android.gamebase.purchase.${storeCodeItem.lowercase()}.Purchase$suffixStore")
                return@filter true
            } catch (classNotFoundException: ClassNotFoundException) {
                return@filter false
            }
        }
        // The match is exact and case-sensitive against the constants' original values, not their
        // lowercased forms.
        return storeCode in availableStoreCodes
    }

    /**
     * An itemSeq below 1 is rejected at once. A cache hit answers synchronously, and a miss
     * fetches product details, which also refreshes the cache as a side effect.
     */
    private fun requestProductId(activity: Activity,
                                 storeCode: String,
                                 itemSeq: Long, itemSeqMap: Map<Long, String>,
                                 callback: (productId: String?, error: GamebaseException?) -> Unit) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")
        if (itemSeq < 1) {
            // For example, itemSeq 0 or -5 fails with code 3 before the cache is consulted.
            return callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "productId == isNullOrBlank(), itemSeq < 1"))
        }

        val targetProductId = itemSeqMap[itemSeq]
        if (targetProductId == null) {
            // This call goes through requestProductDetails above, so a single cache miss clears
            // and refills itemSeqMap for later purchases.
            requestProductDetails(activity, storeCode) { responseProducts, responseInvalidProducts, error ->
                if (error == null) {
                    // The lookup finds the mapped item whose itemSeq matches and takes its
                    // marketItemId, treating an empty id the same as no match.
                    val localProductId = responseProducts?.find { it.itemSeq == itemSeq }?.marketItemId
                    if (localProductId.isNullOrEmpty().not()) {
                        return@requestProductDetails callback(localProductId, null)
                    }

                    // An itemSeq that the store lists as invalid fails with an error naming that
                    // item's marketItemId.
                    val invalidProductId = responseInvalidProducts?.find { it.itemSeq == itemSeq }?.marketItemId
                    if (invalidProductId.isNullOrEmpty().not()) {
                        val errorMessage = "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $invalidProductId"
                        Logger.e(TAG, errorMessage)

                        return@requestProductDetails callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, errorMessage))
                    }

                    // An itemSeq that appears in neither list fails with code 3 and the itemSeq in
                    // the message.
                    val errorMessage = "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
                    Logger.e(TAG, errorMessage)

                    return@requestProductDetails callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, errorMessage))
                }
                // When the details request itself fails, its mapped error goes to the caller
                // unchanged, and this message is only logged.
                val errorMessage = "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : $error"
                Logger.e(TAG, errorMessage)

                return@requestProductDetails callback(null, error)
            }
        } else {
            // A cache hit calls back on the caller's thread before requestProductId returns.
            return callback(targetProductId, null)
        }
    }
}

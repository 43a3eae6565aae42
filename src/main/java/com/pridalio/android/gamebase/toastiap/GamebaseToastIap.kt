/*
 * Connects Gamebase game code to a store purchase component and to the Gamebase server for in-app
 * purchases. Each public request launches a coroutine through ComponentRegistry and first checks
 * that a user ID is present. It then either switches to the main thread to run store work, or
 * queries the web socket and the store in parallel and merges the two product lists.
 * Callback-based socket and store APIs are wrapped in suspendCoroutine, so their results come back
 * as DataResult values. Registered listeners are filtered by interface type to get purchase
 * results or receipts, and the mutable storeCode, changed by system-info events, is read by store
 * requests and by the broadcast handler.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PurchaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.coroutine.ComponentRegistry
import com.pridalio.android.gamebase.base.data.DataResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.callbacks.notifyDataCallback
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.iap.callback.IapBaseCallback
import com.pridalio.android.gamebase.iap.callback.LaunchingService
import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback
import com.pridalio.android.gamebase.iap.request.ProductListRequest
import com.pridalio.android.gamebase.iap.request.ProductRequest
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.internal.listeners.OnSystemInfoListener
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.reportInternal

import java.util.concurrent.CopyOnWriteArraySet

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import org.json.JSONObject

class GamebaseToastIap(
    activity: Activity,
    private val webSocket: GamebaseWebSocket?,
    gbIapConfiguration: GamebaseToastIapConfiguration
) : LaunchingInfoAdapter(), OnSystemInfoListener {
    /**
     * Kept for the life of the object; appKey is read from it when purchase listeners are notified
     * on failure.
     */
    internal val configuration: GamebaseToastIapConfiguration = gbIapConfiguration
    /**
     * A copy-on-write set, so a notification loop iterates a snapshot: listeners added or removed
     * during it only take part in later rounds, and adding the same listener twice keeps one
     * entry.
     */
    private val listeners = CopyOnWriteArraySet<IapBaseCallback>()
    /**
     * Stays null when the provider throws PurchaseException during init; later requests test for
     * null and report purchasableNotInitialized instead.
     */
    internal var purchasable: GamebaseToastPurchasable? = null
    /**
     * Starts from the configuration but is replaced whenever a store-code-changed system-info
     * result arrives, so requests made after that use the new store.
     */
    var storeCode: String
    /**
     * A new JSONObject is built on every read, so it reflects the current user ID, login provider
     * and device info at that moment.
     */
    internal val userInfo: JSONObject get() = buildUserInfo()

    init {
        this.storeCode = configuration.storeCode
        Logger.d(TAG, "GamebaseToastIap.init($configuration)")
        try {
            this.purchasable = PurchaseProvider.newToastPurchasable()
            this.purchasable?.init(configuration)
        } catch (e: PurchaseException) {
        }
    }

    /**
     * Round-trips the item through its string form to get a separate object, so the merge can
     * change fields without touching the store's list; a null from the parse drops that product
     * from the merged result.
     */
    private fun copyItem(item: PurchasableItem): PurchasableItem? {
        return PurchasableItem.from(item.toString())
    }

    internal suspend fun requestItemListOfNotConsumedInternal(
        activity: Activity,
        storeCode: String,
        purchasable: GamebaseToastPurchasable?,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        // A failed login check is reported straight through onCallback on the caller's dispatcher,
        // before any switch to the main thread.
        val exception = checkLoggedIn()
        if (Gamebase.isSuccess(exception) == false) {
            callback?.onCallback(null, exception)
            return
        }

        withContext(Dispatchers.Main) {
            requestItemListOfNotConsumedOnMain(activity, storeCode, purchasable, callback)
        }
    }

    /**
     * Login checking for this request happens inside requestItemListOfNotConsumedInternal, not here.
     */
    fun requestItemListOfNotConsumed(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>): Job {
        return ComponentRegistry.launch("GamebaseToastIap.requestItemListOfNotConsumed") {
            suspendRequestItemListOfNotConsumed(activity, callback)
        }
    }

    /**
     * Bridges the store's callback API to a suspend call. The continuation is handed to
     * ProductDetailsCallback, so the coroutine stays suspended until that callback resumes it; a
     * null purchasable resumes at once with an error.
     */
    internal suspend fun suspendRequestProductDetails(
        activity: Activity,
        requestType: RequestItemType
    ): DataResult<List<PurchasableItem>, GamebaseException> {
        return suspendCoroutine { cont ->
            val target = purchasable
            if (target == null) {
                cont.resume(DataResult(null, IapErrors.purchasableNotInitialized()))
                return@suspendCoroutine
            }

            val callback = ProductDetailsCallback(requestType, cont)
            target.requestProductDetails(activity, storeCode, callback)
        }
    }

    /**
     * Same bridge for the server side: the product list request is sent over the web socket, and
     * ProductListCallback receives the continuation. A missing web socket resumes immediately with
     * webSocketNotInitialized.
     */
    internal suspend fun suspendRequestProducts(
        requestType: RequestItemType
    ): DataResult<List<GamebaseProduct>, GamebaseException> {
        return suspendCoroutine { cont ->
            val request = ProductListRequest()
            val ws = webSocket
            if (ws == null) {
                cont.resume(DataResult(null, IapErrors.webSocketNotInitialized()))
                return@suspendCoroutine
            }

            val callback = ProductListCallback(requestType, cont, request)
            ws.send(request, callback)
        }
    }

    /**
     * Asks the server for a single product by its Gamebase product ID; used by
     * requestPurchaseWithPayload to find the product before buying.
     */
    private suspend fun suspendRequestProduct(
        gamebaseProductId: String
    ): DataResult<GamebaseProduct, GamebaseException> {
        return suspendCoroutine { cont ->
            val request = ProductRequest(gamebaseProductId)
            val ws = webSocket
            if (ws == null) {
                cont.resume(DataResult(null, IapErrors.webSocketNotInitialized()))
                return@suspendCoroutine
            }

            val callback = ProductCallback(gamebaseProductId, cont, request)
            ws.send(request, callback)
        }
    }

    /**
     * Shared body of both item-list requests. It starts the server and store queries together, so
     * their waiting overlaps. It then awaits the server first, stopping at the first failure, and
     * joins the lists by marketItemId.
     */
    private fun launchItemListRequest(
        activity: Activity,
        funcName: String,
        requestItemType: RequestItemType,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job {
        return ComponentRegistry.launch("GamebaseToastIap.$funcName") {
            val exception = checkLoggedIn()
            if (Gamebase.isSuccess(exception) == false) {
                callback.notifyDataCallback(null, exception)
                return@launch
            }

            val serverResultAsync = async {
                suspendRequestProducts(requestItemType)
            }

            val storeResultAsync = async {
                suspendRequestProductDetails(activity, requestItemType)
            }

            // Wait the server response
            val serverResult = serverResultAsync.await()
            // A server error is returned without awaiting the store result, so a store error is
            // reported only when the server succeeded.
            if (Gamebase.isSuccess(serverResult.exception) == false) {
                callback.notifyDataCallback(null, serverResult.exception)
                return@launch
            }

            // Wait the store response
            val storeResult = storeResultAsync.await()
            if (Gamebase.isSuccess(storeResult.exception) == false) {
                callback.notifyDataCallback(null, storeResult.exception)
                return@launch
            }

            // Output order follows the server list. Each server product takes the first store item
            // with the same marketItemId, and a product with no store match is dropped. Example:
            // server products A and B, store has only A, result is [A], named with the server's
            // product name.
            val combined = serverResult.data?.mapNotNull { gamebaseProduct ->
                val purchasableItem = storeResult.data
                    ?.firstOrNull {
                        it.marketItemId == gamebaseProduct.marketItemId
                    }
                    ?.let { copyItem(it) }

                purchasableItem?.apply {
                    this.gamebaseProductId = gamebaseProduct.gamebaseProductId
                    this.itemName = gamebaseProduct.gamebaseProductName

                    // An item is active only if both the store and the server mark it active
                    this.isActive = this.isActive && gamebaseProduct.isActive
                }
            } ?: emptyList()

            callback.notifyDataCallback(combined, null)
        }
    }

    /**
     * Passes the merged list and error unchanged to the caller's callback.
     */
    private fun deliverConsoleItemList(
        callback: GamebaseDataCallback<List<PurchasableItem>>,
        list: List<PurchasableItem>?,
        e: GamebaseException?
    ) {
        callback.onCallback(list, e)
    }

    fun requestItemListAtIAPConsole(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>): Job {
        // ALL is sent to both the server and the store, asking for every configured item.
        return launchItemListRequest(activity, "requestItemListAtIAPConsole", RequestItemType.ALL, { response, exception ->
            deliverConsoleItemList(callback, response, exception)
        })
    }

    fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>): Job {
        // ONLY_VALID is sent to both sides, asking only for items that can currently be bought.
        return launchItemListRequest(activity, "requestItemListPurchasable", RequestItemType.ONLY_VALID, { response, exception ->
            deliverPurchasableItemList(callback, response, exception)
        })
    }

    private fun deliverPurchasableItemList(
        callback: GamebaseDataCallback<List<PurchasableItem>>,
        list: List<PurchasableItem>?,
        e: GamebaseException?
    ) {
        callback.onCallback(list, e)
    }

    /**
     * Checks login off the main thread, then runs the purchase flow on Dispatchers.Main.
     */
    fun requestPurchase(activity: Activity, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>): Job {
        return ComponentRegistry.launch("GamebaseToastIap.requestPurchase") {
            val exception = checkLoggedIn()
            if (Gamebase.isSuccess(exception) == false) {
                callback.notifyDataCallback(null, exception)
                return@launch
            }

            withContext(Dispatchers.Main) {
                runRequestPurchase(activity, itemSeq, callback)
            }
        }
    }

    /**
     * Any login check is left to requestItemListOfNotConsumedInternal. Unlike the other requests, none is
     * done here.
     */
    fun requestRetryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>): Job {
        return ComponentRegistry.launch("GamebaseToastIap.requestRetryTransaction") {
            runRequestRetryTransaction(activity, callback)
        }
    }

    /**
     * Same pattern as requestPurchase: a login check, then the store query for activated purchases
     * on the main thread.
     */
    fun requestActivatedPurchases(activity: Activity, callback: GamebaseDataCallback<List<PurchasableReceipt>>): Job {
        return ComponentRegistry.launch("GamebaseToastIap.requestActivatedPurchases") {
            val exception = checkLoggedIn()
            if (Gamebase.isSuccess(exception) == false) {
                callback.notifyDataCallback(null, exception)
                return@launch
            }

            withContext(Dispatchers.Main) {
                requestActivatedPurchasesInScope(activity, callback)
            }
        }
    }

    /**
     * Resolves the Gamebase product ID through the server before starting the store purchase, so a
     * server error stops the flow before the store is touched.
     */
    fun requestPurchaseWithPayload(activity: Activity, gamebaseProductId: String, payload: String?, callback: GamebaseDataCallback<PurchasableReceipt>): Job {
        return ComponentRegistry.launch("GamebaseToastIap.requestPurchase") {
            val exception = checkLoggedIn()
            if (Gamebase.isSuccess(exception) == false) {
                callback.notifyDataCallback(null, exception)
                return@launch
            }

            val product = suspendRequestProduct(gamebaseProductId)
            if (Gamebase.isSuccess(product.exception) == false) {
                callback.notifyDataCallback(null, product.exception)
                return@launch
            }

            try {
                // A success result with null data throws here, and the catch below turns that into
                // error 4999.
                val gamebaseProduct = product.data!!
                // Only this branch hands off to the main-thread purchase flow. Every other path
                // reports the same error to both the purchase listeners and the callback.
                if (purchasable != null) {
                    withContext(Dispatchers.Main) {
                        runRequestPurchaseWithPayload(activity, gamebaseProduct, payload, gamebaseProductId, callback)
                    }

                    return@launch
                }

                notifyPurchaseListeners(configuration.appKey, this@GamebaseToastIap.storeCode, null, gamebaseProductId, payload, null, IapErrors.purchasableNotInitialized())
                callback.notifyDataCallback(null, IapErrors.purchasableNotInitialized())
            } catch (e: Exception) {
                // Any exception in the purchase flow, including one thrown inside the main-thread
                // block, is wrapped as code 4999 in this class's domain.
                val exception = GamebaseError.newError(DOMAIN, 4999, e)

                notifyPurchaseListeners(configuration.appKey, this@GamebaseToastIap.storeCode, null, gamebaseProductId, payload, null, exception)
                callback.notifyDataCallback(null, exception)
            }
        }
    }

    fun addListener(listener: IapBaseCallback) {
        listeners.add(listener)
    }

    fun removeListener(listener: IapBaseCallback) {
        listeners.remove(listener)
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    /**
     * Runs only when Gamebase.isSuccess accepts gbException. It sends the receipt to listeners
     * that also implement LaunchingService, and a null receipt reaches none of them.
     */
    internal fun notifyReceiptListeners(storeCode: String, receipt: PurchasableReceipt?, gbException: GamebaseException?) {
        if (Gamebase.isSuccess(gbException) == false) {
            return
        }

        val componentList = mutableListOf<LaunchingService>()

        for (listener in listeners) {
            if (listener is LaunchingService) {
                componentList.add(listener)
            }
        }

        for (component in componentList) {
            if (receipt == null) {
                continue
            }

            component.onPurchaseReceipt(storeCode, receipt)
        }
    }

    /**
     * Forwards every argument unchanged to each listener that implements PurchaseResultCallback;
     * unlike receipts, failures are delivered too.
     */
    internal fun notifyPurchaseListeners(
        iapAppKey: String,
        storeCode: String,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        receipt: PurchasableReceipt?,
        gbException: GamebaseException?
    ) {
        val componentList = mutableListOf<PurchaseResultCallback>()

        for (listener in listeners) {
            if (listener is PurchaseResultCallback) {
                componentList.add(listener)
            }
        }

        for (component in componentList) {
            component.onPurchaseResult(iapAppKey, storeCode, itemSeq, gamebaseProductId, payload, receipt, gbException)
        }
    }

    /**
     * Passed unchanged to both the server and the store queries, so both sides filter the same
     * way.
     */
    enum class RequestItemType {
        ONLY_VALID,
        ALL
    }

    /**
     * Ignores all system-info results except a store-code change.
     */
    override fun <T> onSystemInfoData(result: T) {
        if (result !is GamebaseSystemInfoStoreCodeChangedResult) {
            return
        }

        storeCode = result.newStoreCode
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * One product as the server describes it; marketItemId is the key joined to store items, and
     * isActive is ANDed with the store's flag.
     */
    data class GamebaseProduct(
        val marketItemId: String?,
        val gamebaseProductId: String?,
        val gamebaseProductName: String?,
        val isActive: Boolean
    ) : ValueObject() {
        override fun toString(): String = toJsonString()
    }

    data class GamebaseProductResponse(val product: GamebaseProduct?) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            @JvmStatic
            fun from(jsonString: String?): GamebaseProductResponse? {
                var response: GamebaseProductResponse? = null
                if (jsonString == null) {
                    return null
                }
                try {
                    response = ValueObject.fromJson(jsonString, GamebaseProductResponse::class.java)
                } catch (e: Exception) {
                }
                return response
            }
        }
    }

    /**
     * Holds the valid and invalid product lists from the server; both may be null.
     */
    data class GamebaseProductListResponse(val products: List<GamebaseProduct>?, val invalidProducts: List<GamebaseProduct>?) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            @JvmStatic
            fun from(jsonString: String?): GamebaseProductListResponse? {
                var response: GamebaseProductListResponse? = null
                if (jsonString == null) {
                    return null
                }
                try {
                    response = ValueObject.fromJson(jsonString, GamebaseProductListResponse::class.java)
                } catch (e: Exception) {
                }
                return response
            }
        }
    }


    companion object {
        private const val TAG = "GamebaseToastIap"
        private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"

        /**
         * Handles a purchase broadcast. With no logged-in user it only emits a purchaseUpdated
         * event with empty data. Otherwise it has the store process pending consumable purchases,
         * unless a needed part is missing.
         */
        fun onReceivedBroadcast(context: Context?, intent: Intent?) {
            if (isLoggedIn() == false) {
                GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage("purchaseUpdated", ""))
                return
            }

            // Broadcasts that carry in-app purchase data are ignored
            if (intent != null && intent.hasExtra("INAPP_PURCHASE_DATA")) {
                return
            }

            Logger.d(TAG, "GamebaseToastIap.onReceivedBroadcast() : $intent")

            // Request consumable purchases from the store
            val gamebaseToastIap = GamebaseCore.getInstance().toastIap ?: return
            val purchasable = gamebaseToastIap.purchasable ?: return
            // Resolves the store code constant by reflection. If the lookup gives null, the list
            // is empty, and every store then needs an activity.
            val nonVolatileStores = listOf("GOOGLE_PLAY_STORE").mapNotNull {
                Utility.getStringField("com.pridalio.android.toastgb.iap.ToastGbStoreCode", it, true)
            }
            val storeCode = gamebaseToastIap.storeCode
            val launchedActivity = GamebaseCore.getInstance().activity

            // Stores that are not nonVolatile need an activity, so the broadcast is discarded without one
            if (nonVolatileStores.contains(storeCode) == false && launchedActivity == null) {
                val message = "'lastCachedActivity' is null in NonNull store('${gamebaseToastIap.storeCode}')"
                reportInternal("GamebaseToastIap.onReceivedBroadcast", message, null)
                return
            }

            // The store processes its pending consumable purchases; the latest promo among them
            // goes to the event handlers.
            purchasable.requestConsumablePurchases(launchedActivity, storeCode, BroadcastLatestPromo::broadcastLatestPromo)
        }

        /**
         * Returns null when logged in, or error code 2 in this class's domain otherwise.
         */
        private fun checkLoggedIn(): GamebaseException? {
            val result: GamebaseException?
            if (isLoggedIn()) {
                result = null
            } else {
                Logger.w(TAG, "Not logged in.")
                result = GamebaseError.newError(DOMAIN, 2)
            }
            return result
        }

        /**
         * A null, empty or whitespace-only user ID counts as logged out.
         */
        private fun isLoggedIn(): Boolean {
            val userId = Gamebase.getUserID()
            return !userId.isNullOrBlank()
        }

        private fun buildUserInfo(): JSONObject =
            JSONObject().apply {
                // On Android's JSONObject, putting a null value removes the key, so a null user ID
                // or provider leaves that key out.
                put("userId", Gamebase.getUserID())
                put("idPCode", Gamebase.getLastLoggedInProvider())
                put("appId", GamebaseSystemInfo.getInstance().appId)
                put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
                put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
                put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
                put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
                put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)

                (GamebaseCore.getInstance().analyticsManager)?.let { analytics ->
                    analytics.getGameUserData()?.let { data ->
                        put("userMetaData", data.toMap())
                    }
                }
            }
    }

}

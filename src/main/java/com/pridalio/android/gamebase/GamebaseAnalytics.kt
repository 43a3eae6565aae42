/*
 * Keeps a game user's analytics state, sends user-data, level-up and purchase records to the
 * server through GamebaseWebSocket, and reports each outcome to registered listeners. initialize
 * must run first to create baseInfo, and onAuthTokenChanged must then supply a user id. Until both
 * have happened, each send method reports error code 1 or 2 and sends nothing. userData is built
 * up across calls by mergeUserData and applyLevelUpData, goes with later requests, and supplies
 * the level passed to listeners; it is dropped when initialize runs again or a different user
 * signs in. Purchase results coming from the purchase flow are passed to listeners and, when
 * successful, turned into a completePurchase request.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.socket.GamebaseSocket
import com.pridalio.android.gamebase.iap.callback.LaunchingService
import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.taa.listener.AnalyticsListener
import com.pridalio.android.gamebase.taa.listener.ErrorListener
import com.pridalio.android.gamebase.taa.listener.LevelUpListener
import com.pridalio.android.gamebase.taa.listener.PaymentListener
import com.pridalio.android.gamebase.taa.listener.PurchaseListener
import com.pridalio.android.gamebase.taa.listener.UserDataListener
import com.pridalio.android.gamebase.taa.request.GamebaseBaseInfo
import com.pridalio.android.gamebase.taa.request.LevelUpRequest
import com.pridalio.android.gamebase.taa.request.PurchaseRequest
import com.pridalio.android.gamebase.taa.request.UserDataRequest
import com.pridalio.android.gamebase.websocket.Response
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.websocket.ResponseCallback as WebSocketResponseCallback
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ## Description
 *     A final class that provides APIs for Gamebase analytics.
 *
 */
internal class GamebaseAnalytics(
    private val gamebaseWebSocket: GamebaseWebSocket
) : LaunchingInfoAdapter(),
    AuthTokenListener,
    PurchaseResultCallback,
    LaunchingService {

    /**
     * Set on the first initialize; the guards in the public methods read it to refuse work before
     * baseInfo exists.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * Created by initialize and filled by onAuthTokenChanged with the signed-in user's id, token
     * and IdP codes; every request carries it.
     */
    private lateinit var baseInfo: GamebaseBaseInfo
    /**
     * Copy-on-write set, so a listener added twice is kept once, and notification iterates a
     * snapshot, which lets listeners add or remove themselves while being called.
     */
    private val listeners: CopyOnWriteArraySet<AnalyticsListener> = CopyOnWriteArraySet()
    private var userData: GameUserData? = null
    /**
     * False until the first merge or level-up after initialization or a user change; it decides
     * whether incoming data replaces userData or updates it.
     */
    private val userDataSet: AtomicBoolean = AtomicBoolean(false)

    fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion
        // A second call is only logged, not rejected. baseInfo is replaced with a new instance, so
        // fields set on the previous one by onAuthTokenChanged are no longer used, and the user data
        // is reset with them.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.")
            userData = null
            userDataSet.set(false)
        }

        baseInfo = GamebaseBaseInfo(appId, appVersion, serverApiVersion)
    }

    override fun onAuthTokenChanged(authToken: AuthToken, idPCode: String?, thirdIdPCode: String?) {
        // Tokens arriving before initialize are ignored, since reading the lateinit baseInfo
        // before it is assigned would throw.
        if (!initialized.get()) {
            return
        }

        // A different user signed in: the previous user's data is discarded.
        if (!baseInfo.userId.isNullOrEmpty() && authToken.userId != baseInfo.userId) {
            userData = null
            userDataSet.set(false)
            notifyErrorListeners("${authToken.userId} != ${baseInfo.userId}")
        }

        // These fields are overwritten on every token change, even for the same user, so the next
        // request carries the latest access token.
        baseInfo.userId = authToken.userId
        baseInfo.accessToken = authToken.accessToken
        baseInfo.idPCode = idPCode
        baseInfo.thirdIdPCode = thirdIdPCode
    }

    fun addListener(listener: AnalyticsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AnalyticsListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    override fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt) {
        // A receipt alone triggers the purchase record directly, with no purchase-listener
        // notification.
        val paymentSeq = purchasableReceipt.paymentSeq
        completePurchase(storeCode, paymentSeq)
    }

    override fun onPurchaseResult(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        gbException: GamebaseException?,
    ) {
        // Listeners hear of every purchase result, failures included, before any record is sent;
        // the level passed is the current userData level or null.
        notifyPurchaseListeners(
            iapAppKey,
            storeCode,
            itemSeq,
            gamebaseProductId,
            payload,
            purchasableReceipt,
            userData?.userLevel,
            gbException
        )

        // Only a successful result that has both a store code and a receipt produces a purchase
        // record.
        if (storeCode != null && purchasableReceipt != null && gbException == null) {
            completePurchase(storeCode, purchasableReceipt.paymentSeq)
        }
    }

    /**
     * ## Description
     *     Merges the given game user data into the current one and sends it to the server. The result is passed to the registered listeners.
     *
     * ## Parameters
     *     - userData {[GameUserData]} GameUserData class
     */
    fun setGameUserData(userData: GameUserData) {
        Logger.d(TAG, "setGameUserData called.")
        // Code 1 is reported when initialize has not run and code 2 when no user id has arrived;
        // in both cases nothing is sent and no listener is notified.
        if (!initialized.get()) {
            userDataCallback.onResponseReceived(
                null,
                GamebaseError.newError(DOMAIN, 1)
            )
            return
        }

        if (baseInfo.userId == null) {
            userDataCallback.onResponseReceived(
                null,
                GamebaseError.newError(DOMAIN, 2)
            )
            return
        }

        // mergeUserData leaves userData non-null on this path, which the non-null assertion on the
        // next line relies on.
        mergeUserData(userData)
        sendRequest(UserDataRequest(this.userData!!, baseInfo), object : ResponseCallback() {
            override fun onResponseReceived(response: Response?, exception: GamebaseException?) {
                userDataCallback.onResponseReceived(response, exception)
                // The qualified this@GamebaseAnalytics is needed because the userData parameter
                // shadows the field, so listeners receive the merged data as it stands when the
                // response arrives, not the argument.
                notifyUserDataListeners(
                    this@GamebaseAnalytics.userData?.userLevel,
                    this@GamebaseAnalytics.userData,
                    exception
                )
            }
        })
    }

    /**
     * ## Description
     *     Applies the level of the given level-up data to the current game user data and sends the level-up data to the server. The result is passed to the registered listeners.
     *
     * ## Parameters
     *     - levelUpData {[LevelUpData]} LevelUpData class
     */
    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG, "setLevelUpData called.")
        if (!initialized.get()) {
            levelUpCallback.onResponseReceived(
                null,
                GamebaseError.newError(DOMAIN, 1)
            )
            return
        }

        if (baseInfo.userId == null) {
            levelUpCallback.onResponseReceived(
                null,
                GamebaseError.newError(DOMAIN, 2)
            )
            return
        }

        // The level is applied locally before sending, so listeners and later requests see the new
        // level even when the request fails.
        applyLevelUpData(levelUpData)
        sendRequest(
            LevelUpRequest(levelUpData, userData!!, baseInfo),
            object : ResponseCallback() {
                override fun onResponseReceived(
                    response: Response?,
                    exception: GamebaseException?
                ) {
                    levelUpCallback.onResponseReceived(response, exception)
                    // Here userData resolves to the field, read at the time the response arrives.
                    notifyLevelUpListeners(userData?.userLevel, levelUpData, exception)
                }
            }
        )
    }

    /**
     * ## Description
     *      Sends In-app Purchase tracking data to the server.
     */
    fun completePurchase(storeCode: String, paymentSeq: String) {
        Logger.d(TAG, "completePurchase called.($storeCode)")
        if (!initialized.get()) {
            purchaseCallback.onResponseReceived(
                null,
                GamebaseError.newError(DOMAIN, 1)
            )
            return
        }

        if (baseInfo.userId == null) {
            purchaseCallback.onResponseReceived(
                null,
                GamebaseError.newError(DOMAIN, 2)
            )
            return
        }

        // Unlike the other two requests, this one accepts a null userData, so a purchase can be
        // recorded before any user data or level-up was set.
        sendRequest(
            PurchaseRequest(paymentSeq, userData, baseInfo),
            object : ResponseCallback() {
                override fun onResponseReceived(
                    response: Response?,
                    exception: GamebaseException?
                ) {
                    purchaseCallback.onResponseReceived(response, exception)

                    notifyPaymentListeners(userData?.userLevel, paymentSeq, exception)
                }
            }
        )
    }

    /**
     * Returns the stored object itself, so a caller that changes it changes the state sent with
     * later requests.
     */
    fun getGameUserData(): GameUserData? = userData

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // not used.
    }

    private fun mergeUserData(newGameUserData: GameUserData) {
        // getAndSet tests and sets the flag in one step, so only one caller after a reset takes
        // the replace branch; later calls fold the new values into the existing object through
        // mergeWith.
        if (!userDataSet.getAndSet(true)) {
            userData = newGameUserData
            return
        }

        // userData may be null here when a user change on another thread reset it before the flag;
        // the given data then becomes the current user data.
        val current = userData
        if (current == null) {
            userData = newGameUserData
            return
        }
        current.mergeWith(newGameUserData)
    }

    private fun applyLevelUpData(levelUpData: LevelUpData) {
        // The first data after a reset is a new GameUserData holding only the level; after that,
        // only userLevel changes on the existing object, and its other fields are kept.
        if (!userDataSet.getAndSet(true)) {
            userData = GameUserData(levelUpData.userLevel)
            return
        }

        // As in mergeUserData, a user change on another thread may have reset userData.
        val current = userData
        if (current == null) {
            userData = GameUserData(levelUpData.userLevel)
            return
        }
        current.userLevel = levelUpData.userLevel
    }

    private fun notifyUserDataListeners(
        taaUserLevel: Int?,
        gameUserData: GameUserData?,
        gbException: GamebaseException?
    ) {
        // filterIsInstance picks listeners by sub-interface, so one object that implements several
        // listener types receives each matching event; every notify method below works this way.
        listeners
            .filterIsInstance(UserDataListener::class.java)
            .forEach {
                it.onGameUserDataResult(taaUserLevel, gameUserData, gbException)
            }
    }

    private fun notifyLevelUpListeners(
        taaUserLevel: Int?,
        levelUpData: LevelUpData?,
        gbException: GamebaseException?
    ) {
        listeners
            .filterIsInstance(LevelUpListener::class.java)
            .forEach {
                it.onLevelUpDataResult(taaUserLevel, levelUpData, gbException)
            }
    }

    private fun notifyPaymentListeners(
        taaUserLevel: Int?,
        paymentSeq: String?,
        gbException: GamebaseException?
    ) {
        listeners
            .filterIsInstance(PaymentListener::class.java)
            .forEach {
                it.onPaymentResult(taaUserLevel, paymentSeq, gbException)
            }
    }

    private fun notifyPurchaseListeners(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?,
    ) {
        listeners
            .filterIsInstance(PurchaseListener::class.java)
            .forEach {
                it.onPurchaseFinished(
                    iapAppKey,
                    storeCode,
                    itemSeq,
                    gamebaseProductId,
                    payload,
                    purchasableReceipt,
                    taaUserLevel,
                    gbException
                )
            }
    }

    private fun notifyErrorListeners(message: String?) {
        listeners
            .filterIsInstance(ErrorListener::class.java)
            .forEach {
                it.onError(message)
            }
    }

    private fun sendRequest(
        request: WebSocketRequest,
        callback: WebSocketResponseCallback
    ) {
        // The response and any failure both arrive later through the callback; this method does
        // not wait for them.
        gamebaseWebSocket.send(request, callback)
    }

    private val userDataCallback: ResponseCallback = object : ResponseCallback() {
        override fun onResponseReceived(response: Response?, exception: GamebaseException?) {
        }
    }

    private val levelUpCallback: ResponseCallback = object : ResponseCallback() {
        override fun onResponseReceived(response: Response?, exception: GamebaseException?) {
        }
    }

    private val purchaseCallback: ResponseCallback = object : ResponseCallback() {
        override fun onResponseReceived(response: Response?, exception: GamebaseException?) {
        }
    }

    companion object {
        private const val TAG = "GamebaseAnalytics"
        /**
         * Used as the error domain together with codes 1 and 2 in the guards of the send methods.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseAnalytics"
    }

    /**
     * Adapts the websocket's three-argument callback to a two-argument one that drops the socket,
     * so the anonymous handlers above deal only with the response and the exception.
     */
    abstract class ResponseCallback : WebSocketResponseCallback {
        override fun onResponse(
            webSocket: GamebaseSocket,
            response: Response?,
            exception: GamebaseException?
        ) {
            onResponseReceived(response, exception)
        }

        abstract fun onResponseReceived(response: Response?, exception: GamebaseException?)
    }
}

/*
 * Collects internal stability reports from SDK events and sends them through a Logger built from a
 * launching stability configuration. Construction marks the status as initializing and starts a
 * background thread. That thread picks the stability: the one passed in, or else the newer (by
 * appKeyVersion) of a bundled default file and an encrypted saved copy. It then saves the
 * stability, creates or fetches the logger and marks the status INITIALIZED. Listener callbacks
 * and public methods build custom field maps and pass them through curried top-level helpers that
 * call report. report checks status, stability flags and minimum level before logging, and waits
 * up to about five seconds while initialization is still running.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.taa.listener.ErrorListener
import com.pridalio.android.gamebase.taa.listener.LevelUpListener
import com.pridalio.android.gamebase.taa.listener.PaymentListener
import com.pridalio.android.gamebase.taa.listener.PurchaseListener
import com.pridalio.android.gamebase.taa.listener.UserDataListener
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PaymentResultReporter
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.coroutine.ComponentRegistry
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.internal.data.InternalReportStability
import com.pridalio.android.gamebase.internal.listeners.CoreDataListener
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode
import com.pridalio.android.gamebase.internal.listeners.ObserverDataListener
import com.pridalio.android.gamebase.internal.listeners.OnSystemInfoListener
import com.pridalio.android.gamebase.internal.listeners.PushRegisterListener
import com.pridalio.android.gamebase.internal.listeners.ServerPushDataListener
import com.pridalio.android.gamebase.language.BaseStringLoader
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.StringLoaderFactory
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.paymentreport.InternalReportPaymentListener
import com.pridalio.android.gamebase.iap.callback.PurchaseResultCallback
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.terms.callback.TermsUpdateRetryListener
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.Logger
import com.pridalio.android.logger.LoggerConfiguration
import com.pridalio.android.logger.LoggerManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import org.json.JSONObject
import com.pridalio.android.gamebase.base.log.Logger as BaseLogger

class GamebaseInternalReport(
    context: Context,
    launchingStability: LaunchingStability?,
    userZoneType: String?
) : LaunchingInfoAdapter(),
    AuthTokenListener,
    PurchaseResultCallback,
    ObserverDataListener,
    OnSystemInfoListener,
    ServerPushDataListener,
    PushRegisterListener,
    UserDataListener,
    LevelUpListener,
    PaymentListener,
    ErrorListener,
    PurchaseListener,
    TermsUpdateRetryListener,
    CoreDataListener {
    /**
     * Moves from NOT_INITIALIZED to ASYNC_INITIALIZING in the init block, then to INITIALIZED at
     * the end of the background thread; the shown code never moves it back, and report and post
     * poll for the middle state.
     */
    private enum class InitStatus {
        NOT_INITIALIZED,
        ASYNC_INITIALIZING,
        INITIALIZED
    }

    /**
     * Stays null until the background thread finishes, and afterwards too if no stability could be
     * loaded or the logger could not be created; report drops every log while it is null.
     */
    private var logger: Logger? = null
    /**
     * Shadows the constructor parameter of the same name; only the background thread assigns it,
     * with null meaning no usable configuration.
     */
    private var launchingStability: LaunchingStability? = null
    /**
     * One counter shared by all report calls and never reset in the shown code; once the waits it
     * has summed reach 5000 ms, later calls made during initialization run at once instead of
     * waiting.
     */
    private var elapsedMillis: Long = 0
    /**
     * Assigned only on the thread path where no stability was passed to the constructor.
     */
    private lateinit var gamebaseStringLoader: BaseStringLoader

    /**
     * Atomic because the background thread writes it while report, post and their coroutines read
     * it from other threads.
     */
    private val initStatus: AtomicReference<InitStatus> =
        AtomicReference(InitStatus.NOT_INITIALIZED)

    /**
     * The observable handler does nothing, so this acts as a plain var; the first item selects the
     * loader from StringLoaderFactory and the second is the file name that loader reads.
     */
    private var gamebaseStringSourceInfoPair: Pair<GamebaseStringSourceType, String> by Delegates.observable(
        Pair(GamebaseStringSourceType.FILE, "defaultstability.json")
    ) { _, _, _ -> }

    init {
        // Set before the thread starts so that reports made right after construction wait for the
        // logger; under NOT_INITIALIZED, canReport would reject them at once.
        initStatus.set(InitStatus.ASYNC_INITIALIZING)
        init()

        // Resolved on the constructing thread, so this preference read happens before the
        // constructor returns.
        val zoneType = resolveUserZoneType(userZoneType)
        // File loading, preference decryption and logger creation all run here, off the
        // constructing thread, and the constructor returns before they finish.
        thread {
            // A stability passed to the constructor skips the bundled file and the saved copy
            // entirely.
            this.launchingStability = launchingStability ?: try {
                gamebaseStringLoader = StringLoaderFactory.createSourceFromPair(gamebaseStringSourceInfoPair)
                // The !! turns a null load result into an exception, which the outer catch turns
                // into a null stability.
                val defaultStabilityJson = gamebaseStringLoader.loadStringFuture(
                    context,
                    gamebaseStringSourceInfoPair.second
                )!!

                val defaultInternalReportStability =
                    JsonUtil.fromJson(defaultStabilityJson, InternalReportStability::class.java)
                // Only "alpha" and "beta" select their own entry; "real" and any other zone name
                // fall to the real entry.
                val localDefaultStability = when (zoneType) {
                    "alpha" -> defaultInternalReportStability.alpha
                    "beta" -> defaultInternalReportStability.beta
                    else -> defaultInternalReportStability.real
                }

                // 최신 Stability 복호화
                val savedStability = try {
                    // A missing, empty or unreadable saved entry yields null, so the bundled
                    // default is used.
                    val encryptedString =
                        PreferencesUtil.getEncryptedString("internal_report_configuration", null)
                    if (!encryptedString.isNullOrEmpty()) {
                        val savedInternalReportStability =
                            JsonUtil.fromJson(encryptedString, InternalReportStability::class.java)
                        when (zoneType) {
                            "alpha" -> savedInternalReportStability.alpha
                            "beta" -> savedInternalReportStability.beta
                            else -> savedInternalReportStability.real
                        }
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    // A failed read is only logged at verbose level and treated the same as no
                    // saved entry.
                    BaseLogger.v(
                        TAG,
                        "There's not exist in preference : INTERNAL_REPORT_CONFIGURATION"
                    )
                    null
                }

                // 최신 데이터를 일단 사용한다.
                if (savedStability == null ||
                    savedStability.appKeyVersion < localDefaultStability.appKeyVersion
                ) {
                    // The bundled entry wins only when it is strictly newer. For example, saved
                    // appKeyVersion 3 against bundled 5 picks the bundled one, while 5 against 5
                    // keeps the saved one.
                    localDefaultStability
                } else {
                    savedStability
                }
            } catch (e: Exception) {
                // Any failure in loading or parsing leaves the stability null, so no logger is
                // built and every report is dropped.
                e.printStackTrace()
                BaseLogger.w(TAG, "Failed to load defaultstability.json : ${e.message}")
                null
            }

            // The save failure is kept and reported only after the status becomes INITIALIZED;
            // reported earlier, canReport would reject it.
            var preferenceException: Exception? = null
            logger = this.launchingStability?.let { stability ->
                try {
                    // The stored object holds only the current zone's entry, keyed by the zone
                    // name, and it replaces whatever was saved before.
                    val latestStability = JSONObject()
                        .put(zoneType, JSONObject(stability.toJsonString()))

                    try {
                        PreferencesUtil.putEncryptedString(
                            "internal_report_configuration",
                            latestStability.toString()
                        )
                    } catch (e: Exception) {
                        preferenceException = e
                        e.printStackTrace()
                        BaseLogger.w(TAG, "Exception occurred : ${e.message}")
                    }

                    // Locale.ROOT keeps the uppercase conversion independent of the device locale.
                    val serviceZone = ServiceZone.toServiceZone(
                        zoneType.uppercase(Locale.ROOT), ServiceZone.REAL
                    )
                    val newConfiguration =
                        LoggerConfiguration.Builder()
                            .setAppKey(stability.appKey)
                            .setServiceZone(serviceZone)
                            .build()

                    // When this throws IllegalStateException, the logger already registered for
                    // the same app key is fetched instead; NameNotFoundException leaves the logger
                    // null.
                    try {
                        LoggerManager.getInstance().newLogger(context, newConfiguration)
                    } catch (e: IllegalStateException) {
                        LoggerManager.getInstance().getLogger(stability.appKey)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    }
                } catch (e: Exception) {
                    // Any other failure here leaves the logger null while the stability stays set,
                    // so the getters still answer from it but report drops everything.
                    e.printStackTrace()
                    BaseLogger.w(
                        TAG,
                        "Failed to initialize GamebaseInternalReport logger : ${e.message}"
                    )
                    null
                }
            }

            // Set even when the stability or logger is null, so waiting report and post calls stop
            // waiting; the null checks then drop their work.
            initStatus.set(InitStatus.INITIALIZED)

            // The payment listener is registered only once initialization has finished.
            PaymentResultReporter.addListener(InternalReportPaymentListener(this))
            // Report the failure of saving the stability configuration to the preferences.
            preferenceException?.let { exception ->
                try {
                    // Goes through the normal report path, which now passes the INITIALIZED check,
                    // provided a logger exists.
                    reportFailure(
                        "GamebaseInternalReport.init",
                        "PreferencesUtil.sInstance == null",
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.GamebaseInternalReport",
                            6049,
                            exception
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    BaseLogger.w(TAG, "Exception occurred : ${e.message}")
                }
            }
        }
    }

    /**
     * A non-empty argument wins. Otherwise the zone saved under init_last_user_zone_type is used,
     * and "real" when that is null or the read throws.
     */
    private fun resolveUserZoneType(userZoneType: String?): String {
        if (!userZoneType.isNullOrEmpty()) {
            return userZoneType
        }
        return try {
            PreferencesUtil.getEncryptedString("init_last_user_zone_type", "real") ?: "real"
        } catch (e: Exception) {
            "real"
        }
    }

    /**
     * False until a stability is loaded, or when none could be.
     */
    fun isSpecificUserFlagEnabled(): Boolean = launchingStability?.isUseFlagSpecificUser ?: false

    /**
     * 0 until a stability is loaded, or when none could be.
     */
    fun getAppKeyVersion(): Long = launchingStability?.appKeyVersion ?: 0L

    /**
     * Each gate must pass in turn. With a configured level of WARN, an ERROR log passes only if
     * ERROR's priority is at least WARN's; a level name not in the enum makes LogLevel.valueOf
     * throw IllegalArgumentException.
     */
    private fun canReport(
        status: InitStatus,
        stability: LaunchingStability?,
        logLevel: LogLevel
    ): Boolean {
        if (status != InitStatus.INITIALIZED) {
            return false
        }
        if (stability == null) {
            return false
        }
        // Either flag is enough to allow reporting.
        if (!stability.isUseFlag && !stability.isUseFlagSpecificUser) {
            return false
        }
        return logLevel.priority() >= LogLevel.valueOf(stability.logLevel).priority()
    }

    /**
     * Either runs the log now on the caller's thread, or hands it to a coroutine that waits for
     * initialization first.
     */
    fun report(
        logLevel: LogLevel,
        category: String,
        stabilityCode: String,
        customFields: Map<String, Any>
    ) {
        // The logger and status are read when the runner runs, not when report is called, so a
        // delayed run sees the state reached after waiting.
        val runner = Runnable {
            val currentLogger = logger ?: return@Runnable
            if (canReport(initStatus.get(), launchingStability, logLevel)) {
                when (logLevel) {
                    LogLevel.DEBUG -> currentLogger.debug(category, stabilityCode, customFields)
                    LogLevel.INFO -> currentLogger.info(category, stabilityCode, customFields)
                    LogLevel.WARN -> currentLogger.warn(category, stabilityCode, customFields)
                    LogLevel.ERROR -> currentLogger.error(category, stabilityCode, customFields)
                    // Levels not listed here are never logged.
                    LogLevel.FATAL -> currentLogger.fatal(category, stabilityCode, customFields)
                    else -> Unit
                }
            }
        }

        // While initialization is in progress, wait up to 5 seconds before reporting.
        if (initStatus.get() == InitStatus.ASYNC_INITIALIZING && elapsedMillis < 5000L) {
            // Polls every 200 ms. If initialization finishes after 700 ms, the loop ends at 800
            // ms. If it is still running when the counter reaches 5000, the runner runs anyway and
            // canReport drops the log.
            val interval = 200L
            val max = 5000L
            ComponentRegistry.launch("GamebaseInternalReport.report") {
                do {
                    delay(interval)
                    // With several waits in flight, each adds its own intervals to the same shared
                    // counter.
                    elapsedMillis += interval
                } while (initStatus.get() == InitStatus.ASYNC_INITIALIZING && elapsedMillis < max)

                runner.run()
            }
        } else {
            // Also taken after initialization, and once the shared counter has reached 5000 ms.
            runner.run()
        }
    }

    /**
     * Runs the block only if initialization finishes within the wait. It polls every 150 ms while
     * elapsed is under 2000, so it gives up after 14 polls, at 2100 ms; a timeout or any other
     * status drops the block.
     */
    fun post(func: GamebaseInternalReport.() -> Unit) {
        ComponentRegistry.launch("GamebaseInternalReport.post") {
            var elapsed = 0L
            val timeout = 2000L
            val unit = 150L

            while (initStatus.get() == InitStatus.ASYNC_INITIALIZING && elapsed < timeout) {
                delay(unit)
                elapsed += unit
            }

            if (initStatus.get() == InitStatus.INITIALIZED) {
                func(this@GamebaseInternalReport)
            }
        }
    }

    /**
     * Adds one failure to the persisted count and returns true when it reaches initFailCount,
     * resetting it to 0. With a limit of 3, stored counts go 0 to 1, 1 to 2, then 2 gives 3, which
     * resets and reports. With no stability the limit is 1, so every failure reports.
     */
    private fun incrementInitFailCountAndCheck(): Boolean {
        val currentFailCount =
            PreferencesUtil.getEncryptedInt("init_failed_initialize_count", 0) + 1
        val maxFailCount = launchingStability?.initFailCount ?: 1L

        return if (currentFailCount >= maxFailCount) {
            resetInitFailCount()
            true
        } else {
            PreferencesUtil.putEncryptedInt("init_failed_initialize_count", currentFailCount)
            false
        }
    }

    private fun resetInitFailCount() {
        PreferencesUtil.putEncryptedInt("init_failed_initialize_count", 0)
    }

    /**
     * A success clears the count, so only failures in a row add up toward the limit.
     */
    private fun handleCoreDataInitializeResult(result: GamebaseCoreDataInitializeResult) {
        if (Gamebase.isSuccess(result.gbException)) {
            resetInitFailCount()
        } else if (incrementInitFailCountAndCheck()) {
            reportInitFailedMultipleTimes(result.configuration, result.gbException)
        }
    }

    /**
     * Any other data type is ignored.
     */
    override fun <T> onCoreData(data: T) {
        if (data is GamebaseCoreDataInitializeResult) {
            handleCoreDataInitializeResult(data)
        }
    }

    /**
     * Any other data type is ignored.
     */
    override fun <T> onSystemInfoData(data: T) {
        if (data is GamebaseSystemInfoWrongChangedStoreCode) {
            reportWrongChangedStoreCode(data.currStoreCode, data.newStoreCode)
        }
    }

    /**
     * The message is reported at DEBUG under TAA / RESET_USER_LEVEL; a null message becomes the
     * text "null".
     */
    override fun onError(message: String?) {
        reportResetUserLevel(message)
    }

    override fun onPurchaseFinished(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?
    ) {
        // storeCode is not forwarded and never reaches the report.
        reportPurchase(
            iapAppKey,
            itemSeq,
            gamebaseProductId,
            payload,
            purchasableReceipt,
            taaUserLevel,
            gbException
        )
    }

    /**
     * Passes null as taaUserLevel; when the DEBUG branch in reportPurchase runs, that becomes the
     * text "null".
     */
    override fun onPurchaseResult(
        iapAppKey: String?,
        storeCode: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?
    ) = onPurchaseFinished(iapAppKey, storeCode, itemSeq, gamebaseProductId, payload, purchasableReceipt, null, exception)

    override fun onGameUserDataResult(
        taaUserLevel: Int?,
        gameUserData: GameUserData?,
        gbException: GamebaseException?
    ) {
        reportSetGameUserData(taaUserLevel, gameUserData, gbException)
    }

    override fun onLevelUpDataResult(
        taaUserLevel: Int?,
        levelUpData: LevelUpData?,
        gbException: GamebaseException?
    ) {
        reportLevelUp(taaUserLevel, levelUpData, gbException)
    }

    override fun onPaymentResult(
        taaUserLevel: Int?,
        paymentSeq: String?,
        gbException: GamebaseException?
    ) {
        reportPurchaseComplete(taaUserLevel, paymentSeq, gbException)
    }

    /**
     * AuthTokenListener
     */
    override fun onAuthTokenChanged(
        authToken: AuthToken,
        idPCode: String?,
        thirdIdPCode: String?
    ) {
        // Each value is written both as a logger user field and to encrypted preferences; before
        // the logger exists, only the preferences are written.
        authToken.userId?.let { userId ->
            logger?.setUserField("GBLastLoggedInUserID", userId)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_user_id", userId)
        }

        Gamebase.getLastLoggedInProvider()?.let { loggedInProvider ->
            logger?.setUserField("GBLastLoggedInIDP", loggedInProvider)
            PreferencesUtil.putEncryptedString("auth_last_logged_in_idp", loggedInProvider)
        }
    }

    fun withdraw(gbException: GamebaseException?) {
        // Curried as (exception)(report)(fields)(category)(sub category)(code): INFO on success
        // and ERROR with the exception's fields on failure.
        reportByResult(gbException)(this)(emptyMap<String, Any>())("Auth")("Withdraw")("WITHDRAW")
    }

    fun logout(gbException: GamebaseException?) {
        reportByResult(gbException)(this)(emptyMap<String, Any>())("Auth")("Logout")("LOGOUT")
    }

    fun cancelTemporaryWithdrawal(gbException: GamebaseException?) {
        reportByResult(gbException)(this)(emptyMap<String, Any>())("Auth")("TemporaryWithdrawalInfo")(
            "CANCEL_TEMPORARY_WITHDRAWAL"
        )
    }

    fun requestTemporaryWithdrawal(gbException: GamebaseException?) {
        reportByResult(gbException)(this)(emptyMap<String, Any>())("Auth")("TemporaryWithdrawalInfo")(
            "REQUEST_TEMPORARY_WITHDRAWAL"
        )
    }

    /**
     * A null transferAccountInfo is left out by customFieldsOf, so the report then carries no
     * transfer fields of its own.
     */
    fun queryTransfer(transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?) {
        val customFields = customFieldsOf("GBTransferAccountInfo" to transferAccountInfo)
        reportTransfer(gbException)(this)(customFields)("QUERY_TRANSFER")
    }

    fun issueTransfer(transferAccountInfo: TransferAccountInfo?, gbException: GamebaseException?) {
        val customFields = customFieldsOf("GBTransferAccountInfo" to transferAccountInfo)
        reportTransfer(gbException)(this)(customFields)("ISSUE_TRANSFER")
    }

    fun transferAccount(accountId: String?, authToken: AuthToken?, gbException: GamebaseException?) {
        // toString turns a null accountId into "null", so GBAccountId is always present.
        val additionalCustomFields = customFieldsOf("GBAccountId" to accountId.toString())

        if (authToken != null) {
            additionalCustomFields.putAll(customFieldsOf("GBAuthToken" to authToken))
        }

        reportTransfer(gbException)(this)(additionalCustomFields)("TRANSFER_ACCOUNT")
    }

    fun renewTransfer(
        transferAccountRenewConfiguration: TransferAccountRenewConfiguration?,
        transferAccountInfo: TransferAccountInfo?,
        gbException: GamebaseException?
    ) {
        // The renew configuration is sent without its accountPassword; a null configuration
        // becomes an empty JSON object.
        val additionalCustomFields = customFieldsOf(
            "GBTransferAccountRenewConfiguration" to
                transferAccountRenewConfiguration.toJsonWithoutPassword(),
            "GBTransferAccountInfo" to transferAccountInfo
        )

        reportTransfer(gbException)(this)(additionalCustomFields)("RENEW_TRANSFER")
    }

    fun openWebView(
        url: String?,
        webViewConfiguration: GamebaseWebViewConfiguration?,
        gbException: GamebaseException?
    ) {
        val additionalCustomFields = customFieldsOf("GBURL" to url.toString())

        if (webViewConfiguration != null) {
            additionalCustomFields.putAll(
                customFieldsOf("GBWebViewConfiguration" to webViewConfiguration)
            )
        }

        // The null sub category is dropped by customFieldsOf, so no GBSubCategory field is sent.
        reportByResult(gbException)(this)(additionalCustomFields)("WebView")(null)("OPEN")
    }

    /**
     * Launching updates are ignored here, so the stability chosen at construction stays in use.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Terms
     */
    override fun onTermsUpdateRetry(
        termsSeq: Int,
        termsVersion: String,
        updateTermsPayload: JSONObject,
        gbException: GamebaseException
    ) {
        reportUpdateTermsRetry(termsSeq, termsVersion, updateTermsPayload, gbException)
    }

    private fun reportUpdateTermsRetry(
        termsSeq: Int,
        termsVersion: String,
        updateTermsPayload: JSONObject,
        gbException: GamebaseException
    ) {
        val customFields = customFieldsOf(
            "GBTermsSeq" to termsSeq,
            "GBTermsVersion" to termsVersion,
            "GBUpdateTermsPayload" to updateTermsPayload
        )
        reportByResult(gbException)(this)(customFields)("Terms")(null)("UPDATE_RETRY")
    }

    /**
     * Push
     */
    override fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        reportPushRegister(initSettings, pushConfiguration, notificationOptions, gbException)
    }

    private fun reportPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        gbException: GamebaseException?
    ) {
        val additionalCustomFields = customFieldsOf(
            "GBTCPushAppKey" to initSettings.appKey,
            "GBPushType" to initSettings.pushType,
            "GBPushConfiguration" to pushConfiguration
        )

        if (notificationOptions != null) {
            additionalCustomFields.putAll(customFieldsOf("GBNotificationOptions" to notificationOptions))
        }

        reportByResult(gbException)(this)(additionalCustomFields)("Push")(null)("REGISTER")
    }

    /**
     * Observer, Server Push
     */
    override fun onObserverData(observerData: ObserverData) {
        // Only heartbeat data is reported. Code 7 is reported as OBSERVER_BANNED_MEMBER and code 6
        // as OBSERVER_INVALID_MEMBER; any other code is ignored.
        if (observerData.type != "heartbeat") {
            return
        }

        if (observerData.code == 7) {
            reportObserverBannedMember(observerData)
        }

        if (observerData.code == 6) {
            reportObserverInvalidMember(observerData)
        }
    }

    override fun onServerPushData(serverPushData: ServerPushData) {
        // Only the transferKickout type is reported; every other server push is ignored.
        if (serverPushData.type != "transferKickout") {
            return
        }
        reportServerPushKickout(serverPushData)
    }

    private fun reportObserverBannedMember(observerData: ObserverData) {
        val customFields = customFieldsOf("GBObserverData" to observerData)
        // No exception is passed, so the level stays INFO.
        reportWithLevel(LogLevel.INFO)(this)(customFields)("Event")(null)("OBSERVER_BANNED_MEMBER")
    }

    private fun reportObserverInvalidMember(observerData: ObserverData) {
        val customFields = customFieldsOf("GBObserverData" to observerData)
        reportWithLevel(LogLevel.INFO)(this)(customFields)("Event")(null)("OBSERVER_INVALID_MEMBER")
    }

    private fun reportServerPushKickout(serverPushData: ServerPushData) {
        val customFields = customFieldsOf("GBServerPushData" to serverPushData)
        reportWithLevel(LogLevel.INFO)(this)(customFields)("Event")(null)("SERVERPUSH_TRANSFER_KICKOUT")
    }

    /**
     * TAA
     */
    private fun reportResetUserLevel(message: String?) {
        // The message is sent under GBAdditionalMessage; a null message becomes the text "null".
        val customFields = customFieldsOf("GBAdditionalMessage" to message.toString())
        reportWithLevel(LogLevel.DEBUG)(this)(customFields)("TAA")(null)("RESET_USER_LEVEL")
    }

    private fun reportSetGameUserData(
        taaUserLevel: Int?,
        gameUserData: GameUserData?,
        gbException: GamebaseException?
    ) {
        // toString turns a null level into "null", so GBTAAUserLevel is always present.
        val customFields = customFieldsOf("GBTAAUserLevel" to taaUserLevel.toString())
        if (gameUserData != null) {
            customFields.putAll(customFieldsOf("GBGameUserData" to gameUserData))
        }
        // DEBUG on success and ERROR with the exception's fields on failure.
        reportByResultWithLevel(gbException)(LogLevel.DEBUG)(this)(customFields)("TAA")(null)(
            "SET_GAME_USER_DATA"
        )
    }

    private fun reportLevelUp(
        taaUserLevel: Int?,
        levelUpData: LevelUpData?,
        gbException: GamebaseException?
    ) {
        // As in reportSetGameUserData, GBTAAUserLevel is always present, as "null" when the level
        // is null.
        val customFields = customFieldsOf("GBTAAUserLevel" to taaUserLevel.toString())
        if (levelUpData != null) {
            customFields.putAll(customFieldsOf("GBLevelUpData" to levelUpData))
        }
        // DEBUG on success and ERROR with the exception's fields on failure.
        reportByResultWithLevel(gbException)(LogLevel.DEBUG)(this)(customFields)("TAA")(null)(
            "TRACE_LEVEL_UP"
        )
    }

    private fun reportPurchaseComplete(
        taaUserLevel: Int?,
        paymentSeq: String?,
        gbException: GamebaseException?
    ) {
        // A null paymentSeq is left out, while a null level still appears as "null".
        val customFields = customFieldsOf(
            "GBTAAUserLevel" to taaUserLevel.toString(),
            "GBPaymentSeq" to paymentSeq
        )
        reportByResultWithLevel(gbException)(LogLevel.DEBUG)(this)(customFields)("TAA")(null)(
            "PURCHASE_COMPLETE"
        )
    }

    /**
     * Purchase
     */
    private fun reportPurchase(
        iapAppKey: String?,
        itemSeq: Long?,
        gamebaseProductId: String?,
        purchasePayload: String?,
        purchasableReceipt: PurchasableReceipt?,
        taaUserLevel: Int?,
        gbException: GamebaseException?
    ) {
        // GBTCIapAppKey is always present, as "null" when the key is null; the optional fields
        // that follow are added only when non-null.
        val customFields = customFieldsOf("GBTCIapAppKey" to iapAppKey.toString())
        if (itemSeq != null) {
            customFields.putAll(customFieldsOf("GBItemSeq" to itemSeq.toString()))
        }
        if (gamebaseProductId != null) {
            customFields.putAll(customFieldsOf("GBGamebaseProductId" to gamebaseProductId))
        }
        if (purchasePayload != null) {
            customFields.putAll(customFieldsOf("GBPurchasePayload" to purchasePayload))
        }
        // Payment details are only added when the stability log level is DEBUG or lower.
        val currentStability = launchingStability
        // The property is read once into a local so the null check and the level lookup see the
        // same object.
        if (currentStability != null &&
            LogLevel.valueOf(currentStability.logLevel).priority() <= LogLevel.DEBUG.priority()
        ) {
            if (purchasableReceipt != null) {
                customFields.putAll(customFieldsOf("GBPaymentSeq" to purchasableReceipt.paymentSeq))
            }
            customFields.putAll(customFieldsOf("GBTAAUserLevel" to taaUserLevel.toString()))
        }
        reportPurchaseByResult(gbException)(this)(customFields)("Purchase")(null)("PURCHASE")
    }

    private fun reportWrongChangedStoreCode(currentStoreCode: String?, newStoreCode: String?) {
        val customFields = customFieldsOf(
            "GBCurrentStoreCode" to currentStoreCode.toString(),
            "GBNewStoreCode" to newStoreCode.toString()
        )
        // Always ERROR, with no exception attached.
        reportPurchaseWithLevel(LogLevel.ERROR)(this)(customFields)("Purchase")(null)(
            "WRONG_CHANGED_STORECODE"
        )
    }

    fun reportInitFailedMultipleTimes(
        gbConfiguration: GamebaseConfiguration,
        gbException: GamebaseException?
    ) {
        // The exception is added only as a GBException field; the helper gets a null exception, so
        // the level stays WARN even for a failure.
        val customFields = customFieldsOf("GBConfiguration" to gbConfiguration) +
            exceptionFields(gbException)
        reportWithLevel(LogLevel.WARN)(this)(customFields)("Init")(null)("FAILED_MULTIPLE_TIMES")
    }

    fun reportForcedMappingCredential(
        forcingMappingKey: String?,
        credential: Map<String, Any>,
        gbException: GamebaseException?
    ) {
        // Call shape: (exception)(forcing key)(credential)(field key)(report)(category)(code).
        reportForciblyWithCredential(gbException)(forcingMappingKey.toString())(credential)("GBMappingIDP")(this)(
            "AddMapping"
        )("MAPPING_FORCIBLY")
    }

    fun reportMappingCredential(
        credential: Map<String, Any>,
        gbException: GamebaseException?
    ) {
        reportWithCredential(gbException)(credential)("GBMappingIDP")(this)("AddMapping")("MAPPING")
    }

    fun reportMapping(
        mappingProvider: String?,
        additionalInfo: Map<String, Any>?,
        gbException: GamebaseException?
    ) {
        // toString turns a null provider into "null", which reportWithIdP stores under
        // GBMappingIDP.
        reportWithIdP(gbException)(mappingProvider.toString())(additionalInfo)("GBMappingIDP")(this)(
            "AddMapping"
        )("MAPPING")
    }

    fun reportForcedMapping(
        forcingMappingKey: String?,
        mappingProvider: String?,
        additionalInfo: Map<String, Any>?,
        gbException: GamebaseException?
    ) {
        reportForciblyWithIdP(gbException)(forcingMappingKey.toString())(mappingProvider.toString())(
            additionalInfo
        )("GBMappingIDP")(this)("AddMapping")("MAPPING_FORCIBLY")
    }

    fun reportLoginCredential(
        credential: Map<String, Any>,
        gbException: GamebaseException?
    ) {
        reportWithCredential(gbException)(credential)("GBLoginIDP")(this)("Login")("LOGIN")
    }

    fun reportLogin(
        authProvider: String?,
        additionalInfo: Map<String, Any>?,
        gbException: GamebaseException?
    ) {
        reportWithIdP(gbException)(authProvider.toString())(additionalInfo)("GBLoginIDP")(this)("Login")(
            "LOGIN"
        )
    }

    fun reportLastProviderLogin(
        authProvider: String?,
        thirdIdPCode: String?,
        gbException: GamebaseException?
    ) {
        // Starts empty so the report carries only GBLoginIDP, plus GBLoginThirdIDPCode when that
        // code is given.
        val customFields = HashMap<String, Any>()

        if (thirdIdPCode != null) {
            customFields.putAll(customFieldsOf("GBLoginThirdIDPCode" to thirdIdPCode))
        }

        reportWithIdP(gbException)(authProvider.toString())(customFields)("GBLoginIDP")(this)("Login")(
            "LAST_PROVIDER_LOGIN"
        )
    }

    /**
     * Always reported at ERROR under Common / WRONG_USAGE, with the SDK version added from
     * wrongUsageInfo and the payload under GBWrongUsagePayload when present.
     */
    fun reportFailure(
        funcName: String?,
        errorLog: String?,
        gbException: GamebaseException? = null,
        payload: JSONObject? = null
    ) {
        val customFields = customFieldsOf(
            "GBFunctionName" to funcName.toString(),
            "GBErrorLog" to errorLog.toString()
        )

        if (payload != null) {
            customFields.putAll(customFieldsOf("GBWrongUsagePayload" to payload))
        }

        reportWrongUsage(gbException)(LogLevel.ERROR)(wrongUsageInfo)(this)(customFields)("Common")(null)(
            "WRONG_USAGE"
        )
    }

    /**
     * A null receiver throws at !!, and that or any serialization failure yields an empty
     * JSONObject.
     */
    private fun TransferAccountRenewConfiguration?.toJsonWithoutPassword(): JSONObject {
        return try {
            JSONObject(this!!.toJsonString()).apply {
                remove("accountPassword")
            }
        } catch (e: Exception) {
            JSONObject()
        }
    }

    companion object {
        private const val TAG = "GamebaseInternalReport"

        /**
         * Sends one log through [report] as [report] would; LogInternalRunnable runs it later.
         */
        @JvmStatic
        fun logInternal(report: GamebaseInternalReport?, level: LogLevel, tag: String, message: String, extras: Map<String, Any>?) {
            // A null report does nothing, and null extras are sent as an empty map.
            report?.report(level, tag, message, extras ?: emptyMap())
        }
    }
}

/**
 * Reports a failure in [domain] (the function where it happened) as Common / WRONG_USAGE, once the
 * internal report exists. Java calls it as GamebaseInternalReportKt.reportError.
 */
@JvmName("reportError")
@JvmOverloads
fun reportInternal(domain: String, message: String?, exception: GamebaseException? = null, payload: JSONObject? = null) {
    // Called through ?. so nothing is sent while GamebaseCore has no internalReport.
    GamebaseCore.getInstance().internalReport?.reportFailure(domain, message, exception, payload)
}

/**
 * The custom fields of a report; null values are left out.
 */
fun customFieldsOf(vararg fields: Pair<String, Any?>): MutableMap<String, Any> {
    // Mutable so callers can putAll more fields. A later pair with the same key overwrites an
    // earlier one, and a null value never removes a key.
    val map = HashMap<String, Any>()
    for ((key, value) in fields) {
        if (value != null) map[key] = value
    }
    return map
}

/**
 * The exception is sent as one JSON string under GBException; null adds nothing.
 */
fun exceptionFields(gbException: GamebaseException?): Map<String, Any> =
    if (gbException == null) emptyMap() else mapOf("GBException" to gbException.toJsonString())

/**
 * What every WRONG_USAGE report adds.
 */
val wrongUsageInfo: Map<String, Any?>
    get() = mapOf("GBSDKVersion" to Gamebase.getSDKVersion())

/**
 * The step that every report helper ends in:
 * (exception)(level)(extra fields)(report)(fields)(category)(sub category)(stability code).
 * A failed result is sent at ERROR with the exception's fields; a sub category goes along as
 * GBSubCategory.
 */
val reportWrongUsage = { gbException: GamebaseException? -> { logLevel: LogLevel -> { extraFields: Map<String, Any?> ->
    { report: GamebaseInternalReport -> { fields: Map<String, Any?> -> { category: String -> { subCategory: String? -> { stabilityCode: String ->
        val level = if (Gamebase.isSuccess(gbException)) logLevel else LogLevel.ERROR
        // Fields are merged first, then extraFields, then GBSubCategory, and a later key wins. For
        // reportFailure this gives GBFunctionName, GBErrorLog and GBSDKVersion, while the null sub
        // category is dropped.
        val all = customFieldsOf(*(fields + extraFields).toList().toTypedArray(), "GBSubCategory" to subCategory)
        // Exception fields are added last, so GBException replaces any field of the same name.
        report.report(level, category, stabilityCode, all + exceptionFields(gbException))
    } } } } } } } }

/** (exception)(level)(report)(fields)(category)(sub category)(code): [level] on success. */
val reportByResultWithLevel = { gbException: GamebaseException? -> { logLevel: LogLevel ->
    reportWrongUsage(gbException)(logLevel)(emptyMap())
} }

/** (exception)(report)(fields)(category)(sub category)(code): INFO on success. */
val reportByResult = { gbException: GamebaseException? -> reportByResultWithLevel(gbException)(LogLevel.INFO) }

/** (level)(report)(fields)(category)(sub category)(code). */
val reportWithLevel = { logLevel: LogLevel -> reportByResultWithLevel(null)(logLevel) }

/** (exception)(IdP)(fields)(IdP field key)(report)(category)(code). */
val reportWithIdP = { gbException: GamebaseException? -> { idP: String -> { fields: Map<String, Any?>? -> { fieldKey: String ->
    { report: GamebaseInternalReport -> { category: String -> { stabilityCode: String ->
        reportByResult(gbException)(report)((fields ?: emptyMap()) + (fieldKey to idP))(category)(null)(stabilityCode)
    } } } } } } }

/** (exception)(credential)(IdP field key)(report)(category)(code); the access token is not sent. */
val reportWithCredential = { gbException: GamebaseException? -> { credential: Map<String, Any?> -> { fieldKey: String ->
    { report: GamebaseInternalReport -> { category: String -> { stabilityCode: String ->
        val fields = credential.filterKeys { it != "accessToken" } + (fieldKey to credential["providerName"])
        // Every credential key except accessToken is sent, plus the field key set to providerName.
        // When providerName is absent, that key is dropped as null.
        reportByResult(gbException)(report)(fields)(category)(null)(stabilityCode)
    } } } } } }

/**
 * Call sites apply reportForciblyWithIdP as (exception)(forcing key)(IdP)(fields)(field
 * key)(report)(category)(code), and reportForciblyWithCredential the same way without the IdP
 * step.
 */
val reportForciblyWithIdP = MappingProviderFactory
val reportForciblyWithCredential = MappingCredentialFactory
/**
 * Call sites apply reportTransfer as (exception)(report)(fields)(code), reportPurchaseByResult as
 * (exception)(report)(fields)(category)(sub category)(code), and reportPurchaseWithLevel as
 * (level)(report)(fields)(category)(sub category)(code).
 */
val reportTransfer = TransferLambda
val reportPurchaseByResult = PurchaseExceptionLambda
val reportPurchaseWithLevel = PurchaseLogLevelLambda

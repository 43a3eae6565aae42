/*
 * Connects the Gamebase push interface to the ToastPush SDK. `initialize` stores a
 * `ToastPushConfiguration.Builder` holding the app key and service zone, then tries to validate a
 * push-type-specific adapter that it loads by class name. Each later operation builds a
 * configuration from that stored builder and re-initializes ToastPush with `mPushType` before
 * calling the SDK. SDK results become either a value or a `GamebaseException`
 * (`PUSH_EXTERNAL_LIBRARY_ERROR`) passed to the caller's callback. If `initialize` has not run,
 * the builder is null, and every operation reports "configuration is null" without reaching the
 * SDK.
 */
package com.pridalio.android.gamebase.push.toastpush

import android.app.Activity
import android.content.Context

import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.reportInternal
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ZoneTypeChecker
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.GamebaseToastPushableAdapterBase
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.base.util.StringUtil
import com.pridalio.android.gamebase.push.toGamebaseOptions
import com.pridalio.android.gamebase.push.toGamebaseTokenInfo
import com.pridalio.android.gamebase.push.toToastOptions
import com.pridalio.android.push.PushResult
import com.pridalio.android.push.ToastPush
import com.pridalio.android.push.ToastPushAgreement
import com.pridalio.android.push.ToastPushConfiguration
import com.pridalio.android.push.notification.ToastNotification
import com.pridalio.android.push.notification.ToastNotificationOptions

import java.util.Locale

/**
 * `mPushType` is the type passed to `ToastPush.initialize` on every operation. It is separate from
 * `gamebasePushInitSettings.pushType`, which `initialize` uses only to find the validation class.
 */
class PushAdapter(private val mPushType: String) : GamebaseToastPushable {

    /**
     * Stays null until `initialize` runs. `queryPush`, `queryTokenInfo`, `registerToken` and
     * `unregisterToken` each build their configuration from it.
     */
    private var toastConfigBuilder: ToastPushConfiguration.Builder? = null

    /**
     * Returns null after calling `ToastPush.initialize`, or an error with code 5999 naming the
     * null argument. The `pushType` check comes first, so it wins when both are null. All callers
     * pass the non-null `mPushType`, so in practice only a null configuration (before
     * `initialize`) reaches the error path.
     */
    private fun initializeToastPush(pushType: String?, configuration: ToastPushConfiguration?): GamebaseException? {
        Logger.v(TAG, "ToastPush.initialize($pushType, $configuration)")

        if (pushType != null && configuration != null) {
            ToastPush.initialize(pushType, configuration)
            return null
        } else if (pushType == null) {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5999,
                "pushType is null"
            )
        } else {
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                5999,
                "configuration is null"
            )
        }
    }

    /**
     * Always returns a non-null exception despite its nullable type. The message joins a code
     * name, the code and the SDK message. For example, code 105 with message "x" gives
     * "TOKEN_NOT_REGISTERED(105) : x", while an unlisted code such as 200 gives "(200) : x". The
     * SDK error becomes the inner exception of the returned Gamebase error.
     */
    private fun toGamebaseException(pushResult: PushResult): GamebaseException? {
        val resultCode = pushResult.code
        var codeDesc = ""

        when (resultCode) {
            0 -> codeDesc = "OK"
            100 -> codeDesc = "NOT_INITIALIZE"
            101 -> codeDesc = "PROVIDER_SDK_ERROR"
            102 -> codeDesc = "USER_ID_NOT_REGISTERED"
            103 -> codeDesc = "UNSUPPORTED_PUSH_TYPE"
            104 -> codeDesc = "API_SERVER_ERROR"
            105 -> codeDesc = "TOKEN_NOT_REGISTERED"
        }

        val message = codeDesc + "(" + resultCode + ") : " + pushResult.message
        var gamebaseException: GamebaseException? = null
        val cause = pushResult.cause
        // When the SDK supplied a cause, it is kept on the inner exception so the original stack
        // trace survives.
        if (cause != null) {
            val toastException = GamebaseException("TOAST Push SDK", resultCode, message, cause)
            gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, toastException)
        }
        // Reached with a null value only when there was no cause, so exactly one of the two
        // wrappers is built.
        if (gamebaseException == null) {
            val toastException = GamebaseException("TOAST Push SDK", resultCode, message)
            gamebaseException = GamebaseError.newError(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, toastException)
        }

        return gamebaseException
    }

    override fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
        // Falls back to fresh default options when none are stored. These are the options that
        // `registerToken` sets when it is given notification options.
        val options = ToastNotification.getDefaultOptions(context) ?: ToastNotificationOptions.newDefaultOptions()
        return toGamebaseOptions(options.buildUpon().build(), context)
    }

    override fun initialize(activity: Activity, gamebasePushInitSettings: GamebaseToastPushInitSettings) {
        Logger.d(TAG, "initialize(" + gamebasePushInitSettings.appKey + ")")

        // Alpha is checked before beta. Any zone type matching neither, including an unrecognized
        // one, maps to `REAL`.
        val serviceZone = when {
            ZoneTypeChecker.isAlpha(gamebasePushInitSettings.zoneType) -> ServiceZone.ALPHA
            ZoneTypeChecker.isBeta(gamebasePushInitSettings.zoneType) -> ServiceZone.BETA
            else -> ServiceZone.REAL
        }

        val toastPushConfigurationBuilder = ToastPushConfiguration.newBuilder(activity, gamebasePushInitSettings.appKey)
            .setServiceZone(serviceZone)
        // Stored before the validation attempt, so a validation failure below still leaves later
        // operations able to build a configuration.
        this.toastConfigBuilder = toastPushConfigurationBuilder

        try {
            val pushType = gamebasePushInitSettings.pushType
            val pushTypeLowerCase = pushType.lowercase(Locale.ROOT)
            val pushTypeClassPrefix = StringUtil.capitalize(pushTypeLowerCase)
            // For example, a `pushType` of "ABC" is lowercased to "abc", giving
            // `com.pridalio.android.gamebase.push.abc.Push` followed by
            // `StringUtil.capitalize("abc")`.
            val className = "com.pridalio.android.gamebase.push." + pushTypeLowerCase + ".Push" + pushTypeClassPrefix
            // Needs a class with a public no-argument constructor that implements
            // `GamebaseToastPushableAdapterBase`. A missing class, a missing constructor or a
            // failed cast throws here and is swallowed by the catch below.
            val pushInstance = Class.forName(className).getConstructor().newInstance() as GamebaseToastPushableAdapterBase

            // A returned validation error is only reported internally and does not stop
            // initialization or reach any caller.
            val exception = pushInstance.validate(activity.applicationContext)
            if (exception != null) {
                reportInternal("PushAdapter.initialize", exception.message, exception)
            }
        } catch (e: Exception) {
            // Validation is optional; any failure here is ignored.
        }
    }

    override fun queryPush(activity: Activity, callback: (pushConfiguration: PushConfiguration?, error: GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryPush()")

        // ToastPush is initialized again on every operation, so each call uses the configuration
        // as currently built from the stored builder.
        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryPush failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")

        // There are three outcomes: success with token info, success without token info (treated
        // as an error), and failure (converted by `toGamebaseException`).
        ToastPush.queryTokenInfo(activity) { pushResult, tokenInfo ->
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                // Only the three agreement flags and the token's language are passed on. The rest
                // of the token info is dropped, unlike in `queryTokenInfo`.
                callback(
                    PushConfiguration(
                        tokenInfo.agreement.allowNotifications(),
                        tokenInfo.agreement.allowAdvertisements(),
                        tokenInfo.agreement.allowNightAdvertisements(),
                        tokenInfo.language
                    ),
                    null
                )
            } else if (pushResult.isSuccess) {
                val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, gamebaseException)
            } else {
                val gamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $gamebaseException")
                callback(null, gamebaseException)
            }
        }
    }

    override fun queryTokenInfo(activity: Activity, callback: (pushTokenInfo: GamebasePushTokenInfo?, error: GamebaseException?) -> Unit) {
        Logger.d(TAG, "queryTokenInfo()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "queryTokenInfo failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.queryTokenInfo()")

        ToastPush.queryTokenInfo(activity) { pushResult, tokenInfo ->
            if (pushResult.isSuccess && tokenInfo != null) {
                Logger.d(TAG, "queryTokenInfo.onQuery() is succeeded : $tokenInfo")
                // Here the whole token info is converted, instead of being reduced to a
                // `PushConfiguration`.
                callback(toGamebaseTokenInfo(tokenInfo), null)
            } else if (pushResult.isSuccess) {
                val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR,
                    "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!"
                )
                Logger.w(TAG, "ToastPush.queryTokenInfo() is succeeded but tokenInfo is null!")
                callback(null, gamebaseException)
            } else {
                val gamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "queryTokenInfo.onQuery() is failed : $gamebaseException")
                callback(null, gamebaseException)
            }
        }
    }

    override fun registerToken(activity: Activity, pushConfiguration: PushConfiguration, notificationOptions: GamebaseNotificationOptions?, callback: (error: GamebaseException?) -> Unit) {
        Logger.d(TAG, "registerToken($pushConfiguration)")

        var language = pushConfiguration.displayLanguageCode
        // A null or empty language code falls back to Gamebase's current display language.
        if (language == null || language.isEmpty()) {
            language = Gamebase.getDisplayLanguageCode()
        }
        // Set before the build below so the language reaches the configuration passed to
        // `ToastPush.initialize`. When the builder is null this is skipped, and initialization
        // then fails with "configuration is null".
        this.toastConfigBuilder?.setLanguage(language)

        val error = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (error != null) {
            Logger.w(TAG, "registerToken failed : $error")
            callback(error)
            return
        }

        // Runs before token registration: the options are cached encrypted under a fixed key and
        // installed as the SDK defaults, which `getNotificationOptions` later reads back.
        if (notificationOptions != null) {
            // Cache GamebaseNotificationOptions
            PreferencesUtil.putEncryptedString("gamebase.push.notification.options", notificationOptions.toString())
            val options = toToastOptions(notificationOptions, activity.applicationContext)
            ToastNotification.setDefaultOptions(activity.applicationContext, options)
        }

        val allowNotification = pushConfiguration.pushEnabled
        val allowAdvertisement = pushConfiguration.adAgreement
        val allowNightAdvertisement = pushConfiguration.adAgreementNight
        Logger.v(TAG, "ToastPush.registerToken($allowNotification, $allowAdvertisement, $allowNightAdvertisement)")

        // Notifications, advertisements and night advertisements map directly from the three
        // `PushConfiguration` flags.
        val agreement = ToastPushAgreement.newBuilder(allowNotification)
            .setAllowAdvertisements(allowAdvertisement)
            .setAllowNightAdvertisements(allowNightAdvertisement)
            .build()

        // Catches exceptions thrown while calling `ToastPush.registerToken` and reports them
        // through the callback instead of letting them propagate.
        try {
            ToastPush.registerToken(activity, agreement) { pushResult, tokenInfo ->
                if (pushResult.isSuccess) {
                    Logger.d(TAG, "registerToken.onRegister() is succeeded : $tokenInfo")
                    callback(null)
                } else {
                    val gamebaseException = toGamebaseException(pushResult)
                    Logger.w(TAG, "registerToken.onRegister() is failed : $gamebaseException")
                    callback(gamebaseException)
                }
            }
        } catch (e: Exception) {
            // The thrown exception is attached to the returned error as its cause.
            val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, "Unexpected Exception", e)
            Logger.w(TAG, "registerToken.onRegister() is failed : $gamebaseException")
            callback(gamebaseException)
        }
    }

    override fun unregisterToken(activity: Activity, callback: (userId: String?, error: GamebaseException?) -> Unit) {
        Logger.d(TAG, "unregisterToken()")

        val exception = initializeToastPush(mPushType, toastConfigBuilder?.build())
        if (exception != null) {
            Logger.w(TAG, "unregisterToken failed : $exception")
            callback(null, exception)
            return
        }

        Logger.v(TAG, "ToastPush.unregisterToken()")

        // On success the SDK's user id is passed through unchanged. On failure the callback
        // receives a null id and the converted error.
        ToastPush.unregisterToken(activity) { pushResult, userId ->
            if (pushResult.isSuccess) {
                Logger.d(TAG, "unregisterToken.onUnregister() is succeeded : $userId")
                callback(userId, null)
            } else {
                val gamebaseException = toGamebaseException(pushResult)
                Logger.w(TAG, "unregisterToken.onUnregister() is failed : $gamebaseException")
                callback(null, gamebaseException)
            }
        }
    }

    companion object {
        private const val TAG = "PushAdapter"
        /**
         * Used as the error domain for every `GamebaseError` this class creates.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.PushAdapter"
    }
}

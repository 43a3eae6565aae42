package com.pridalio.android.gamebase.toastlogger

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.ToastLogger
import com.pridalio.android.logger.ToastLoggerConfiguration
import java.util.Locale

internal object ToastLoggerBridge : LaunchingInfoAdapter() {
    /**
     * Launching info updates are ignored.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) = Unit

    /**
     * TOAST Logger를 초기화 한다.
     *
     * @param context    Context
     * @param loggerConfiguration LoggerConfiguration
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d("GamebaseToastLogger", String.format("initialize(%s)", loggerConfiguration.toString()))
        // Locale.ROOT keeps locale case rules (such as Turkish dotted i) from altering the zone
        // name, and REAL is passed as the fallback zone.
        val serviceZone = ServiceZone.toServiceZone(loggerConfiguration.zoneType.uppercase(Locale.ROOT), ServiceZone.REAL)
        val configuration = ToastLoggerConfiguration.newBuilder()
            .setAppKey(loggerConfiguration.appKey)
            .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()
        // Exceptions from initialize propagate to the caller here. initializeWithCallback turns
        // them into errors instead.
        ToastLogger.initialize(configuration)
    }

    /**
     * Initialize toast logger.
     *
     * @param context Context object.
     * @param callback Callback with initialized result.
     *
     * @see GamebaseError the exceptions that may occur
     */
    fun initializeWithCallback(context: Context, callback: (GamebaseException?) -> Unit) {
        // Stop before building a configuration when the app key read fails or yields no key.
        val (appKey, appKeyError) = ConfigResolver.getAppKey(context)
        if (!Gamebase.isSuccess(appKeyError) || appKey == null) {
            callback(
                appKeyError ?: GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                    3, IllegalArgumentException("App key is null.")
                )
            )
            return
        }

        val enableCrashReporter: Boolean = ConfigResolver.getEnableCrashReporter(context)
        val serviceZone = ConfigResolver.getServiceZone(context)

        val configuration = ToastLoggerConfiguration.newBuilder()
            .setAppKey(appKey)
            .setEnabledCrashReporter(enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()
        // Only IllegalArgumentException (code 3) and IllegalStateException (code 6048) become
        // callback errors. Any other exception propagates, and the callback is not invoked.
        try {
            ToastLogger.initialize(configuration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(GamebaseError.newError("com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger", 3, e))
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w("GamebaseToastLogger", e.message)
            callback(
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger",
                    6048, e
                )
            )
            return
        }

        // A null error signals success, and each normally returning path invokes the callback
        // exactly once.
        callback(null)
    }

    /**
     * Sets the crash listener.
     * Sets crash data listener for additional crash information.
     * Sets your own custom data in the submitted crash data.
     * You can set your user's name and id so that you have more information about the reference error.
     *
     * @param cr
     * Crash listener
     */
    fun setCrashListener(cr: CrashListener) {
        // Before initialization this setter only warns, so a listener set early is dropped rather
        // than kept for later. Call it after initialize.
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }
        Logger.d("GamebaseToastLogger", "setCrashListener()")
        // getUserFields() runs each time the adapter is invoked, not when it is set.
        ToastLogger.setCrashDataAdapter { cr.getUserFields() }
    }

    /**
     * Sets the logger listener.
     * Sets the existing user-defined log information and the breakpoint handler.
     *
     * @param listener
     * Logger listener
     */
    fun setLoggerListener(listener: LoggerListener) {
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }
        Logger.d("GamebaseToastLogger", "setLoggerListener()")
        ToastLogger.setLoggerListener(LoggerListenerAdapter(listener))
    }

    /**
     * Log trace event.
     *
     * @param toastLogLevel
     * Log level.
     *
     * @param message
     * Log message.
     *
     * @param userFields
     * Additional custom log data.
     */
    fun log(toastLogLevel: com.pridalio.android.logger.LogLevel, message: String, userFields: Map<String, String?>) {
        // Log calls made before initialization are discarded with a warning.
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }
        // User field values may be null.
        val entry = LogEntry.newBuilder()
            .setLogLevel(toastLogLevel)
            .setLogMessage(message)
            .setUserFields(userFields)
            .build()
        ToastLogger.log(entry)
    }

    /**
     * Set user field.
     *
     * @param field
     * Key.
     *
     * @param value
     * Value.
     */
    fun setUserField(field: String, value: Any) {
        if (!ToastLogger.isInitialized()) {
            Logger.w("GamebaseToastLogger", "TOAST logger is not initialized.")
            return
        }
        // The value's toString() appears in debug logs.
        Logger.d("GamebaseToastLogger", String.format("setUserField(%s, %s)", field, value.toString()))
        ToastLogger.setUserField(field, value)
    }
}

package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.ttba.SdkUsageAudit;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.logger.api.SettingsTrace;

import java.util.Map;

/**
 * Toast Logger client interface
 */
public final class ToastLogger {

    private static final String TAG = "ToastLogger";

    /**
     * Set once by initialize and read by getEngine, both under the ToastLogger.class lock. While
     * it is null, the module is not initialized.
     */
    private static LoggerEngine engine = null;
    private static boolean initialized = false;

    private ToastLogger() {
    }

    /**
     * Log a message at the {@link LogLevel#DEBUG DEBUG} level.
     *
     * @param message the log message.
     */
    public static void debug(final String message) {
        // Like every logging method here, this goes through getEngine, so it throws
        // IllegalStateException until initialize has succeeded.
        logMessage(LogLevel.DEBUG, message, null);
    }

    /**
     * Log a message at the {@link LogLevel#DEBUG DEBUG} level.
     *
     * @param message the log message.
     * @param userFields the extra fields to be logged.
     */
    public static void debug(final String message, final Map<String, Object> userFields) {
        // A Map as the only extra argument binds to this overload, not the format one. It is
        // therefore sent as user fields rather than being formatted.
        logMessage(LogLevel.DEBUG, message, userFields);
    }

    /**
     * Log a message at the {@link LogLevel#DEBUG DEBUG} level according to the
     * specified format and arguments.
     *
     * @param format the format string (the template string).
     * @param args the format arguments.
     */
    public static void debug(final String format, final Object... args) {
        // Formats with the default locale before logging, and a malformed format throws before
        // anything reaches the engine. A lone String argument resolves to debug(String), so a '%'
        // in it is never parsed.
        logMessage(LogLevel.DEBUG, String.format(format, args), null);
    }

    /**
     * Log a message at the {@link LogLevel#ERROR ERROR} level.
     *
     * @param message the log message.
     */
    public static void error(final String message) {
        logMessage(LogLevel.ERROR, message, null);
    }

    /**
     * Log a message at the {@link LogLevel#ERROR ERROR} level.
     *
     * @param message the log message.
     * @param userFields the extra fields to be logged.
     */
    public static void error(final String message, final Map<String, Object> userFields) {
        logMessage(LogLevel.ERROR, message, userFields);
    }

    /**
     * Log a message at the {@link LogLevel#ERROR ERROR} level according to the
     * specified format and arguments.
     *
     * @param format the format string (the template string).
     * @param args the format arguments.
     */
    public static void error(final String format, final Object... args) {
        logMessage(LogLevel.ERROR, String.format(format, args), null);
    }

    /**
     * Log a message at the {@link LogLevel#FATAL FATAL} level.
     *
     * @param message the log message.
     */
    public static void fatal(final String message) {
        logMessage(LogLevel.FATAL, message, null);
    }

    /**
     * Log a message at the {@link LogLevel#FATAL FATAL} level.
     *
     * @param message the log message.
     * @param userFields the extra fields to be logged.
     */
    public static void fatal(final String message, final Map<String, Object> userFields) {
        logMessage(LogLevel.FATAL, message, userFields);
    }

    /**
     * Log a message at the {@link LogLevel#FATAL FATAL} level according to the
     * specified format and arguments.
     *
     * @param format the format string (the template string).
     * @param args the format arguments.
     */
    public static void fatal(final String format, final Object... args) {
        logMessage(LogLevel.FATAL, String.format(format, args), null);
    }

    /**
     * Log a message at the {@link LogLevel#INFO INFO} level.
     *
     * @param message the log message.
     */
    public static void info(final String message) {
        logMessage(LogLevel.INFO, message, null);
    }

    /**
     * Log a message at the {@link LogLevel#INFO INFO} level.
     *
     * @param message the log message.
     * @param userFields the extra fields to be logged.
     */
    public static void info(final String message, final Map<String, Object> userFields) {
        logMessage(LogLevel.INFO, message, userFields);
    }

    /**
     * Log a message at the {@link LogLevel#INFO INFO} level according to the
     * specified format and arguments.
     *
     * @param format the format string (the template string).
     * @param args the format arguments.
     */
    public static void info(final String format, final Object... args) {
        logMessage(LogLevel.INFO, String.format(format, args), null);
    }

    /**
     * Initialize ToastLogger module.
     *
     * @param configuration the ToastLoggerConfiguration
     */
    public static void initialize(final ToastLoggerConfiguration configuration) {
        synchronized (ToastLogger.class) {
            // The SDK must be initialized first, because its application context is what the
            // engine is built with.
            if (!ToastSdk.isInitialized()) {
                throw new IllegalStateException(
                    "You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
            }

            // A second call only warns. The first configuration stays in effect and the new one is
            // ignored.
            if (initialized) {
                ToastLog.w(TAG, "ToastLogger has already been initialized.");
                return;
            }

            // Settings tracing is turned on before the engine is created, and nothing here ever
            // turns it off.
            if (ToastSdk.isDebugMode()) {
                SettingsTrace.setEnabled(true);
            }

            // initialized is set only after createEngine returns, so if createEngine throws, a
            // later call can try again.
            engine = createEngine(configuration);
            initialized = true;

            // Runs once per successful initialization, while the lock is still held.
            SdkUsageAudit.audit(ToastSdk.getApplicationContext(), "l&c");
        }
    }

    /**
     * Check this module has been initialized.
     *
     * @return the boolean value to check this module is initialized.
     */
    public static boolean isInitialized() {
        synchronized (ToastLogger.class) {
            return ToastLogger.initialized;
        }
    }

    /**
     * Submit a {@link LogEntry LogEntry} to the Toast Logger.
     *
     * @param entry the log entry.
     */
    public static void log(final LogEntry entry) {
        // An entry submitted before initialize throws rather than being queued.
        getEngine().log(entry);
    }

    /**
     * Submit a {@link ExceptionLog ExceptionLog} to the Toast Logger.
     *
     * @param exceptionLog the exception log.
     */
    public static void report(final ExceptionLog exceptionLog) {
        getEngine().report(exceptionLog);
    }

    /**
     * Submit a {@link ExceptionLog ExceptionLog} to the Toast Logger.
     *
     * @param tag the tag.
     * @param throwable the error.
     */
    public static void report(final String tag, final Throwable throwable) {
        report(tag, throwable, null);
    }

    /**
     * Submit a {@link ExceptionLog ExceptionLog} to the Toast Logger.
     *
     * @param tag the tag name.
     * @param throwable the error.
     * @param extraInfo the information associated with the exception.
     */
    public static void report(final String tag, final Throwable throwable, final Map<String, Object> extraInfo) {
        getEngine().report(tag, throwable, extraInfo);
    }

    /**
     * Set the callback for crash data collection.
     *
     * @param adapter the adapter of callback.
     */
    public static void setCrashDataAdapter(final CrashDataAdapter adapter) {
        getEngine().setCrashDataAdapter(adapter);
    }

    /**
     * Set the {@link ToastLoggerListener callback} interface.
     *
     * @param listener the adapter of callback.
     */
    public static void setLoggerListener(final ToastLoggerListener listener) {
        getEngine().setLoggerListener(listener);
    }

    /**
     * Add an entry to the user fields that is attached to every {@link LogEntry LogEntry}s.
     *
     * @param key the field key.
     * @param value the field value.
     */
    public static void setUserField(final String key, final Object value) {
        getEngine().setUserField(key, value);
    }

    /**
     * The lock only guards reading the reference. The engine method a caller invokes runs outside
     * it.
     */
    private static LoggerEngine getEngine() {
        synchronized (ToastLogger.class) {
            if (engine == null) {
                throw new IllegalStateException(
                    "You must initialize the Toast Logger by calling ToastLogger.initialize(ToastLoggerConfiguration).");
            }
            return engine;
        }
    }

    private static LoggerEngine createEngine(final ToastLoggerConfiguration configuration) {
        // Uses the SDK's application context, not one from the caller. getProjectKey returns the
        // same value as getAppKey.
        final Context ctx = ToastSdk.getApplicationContext();
        return new LoggerEngine(ctx, configuration.getProjectKey(), configuration.getServiceZone(),
            configuration.isEnabledCrashReporter());
    }

    private static void logMessage(final LogLevel logLevel, final String message, final Map<String, Object> userFields) {
        // Every convenience method sends log type NORMAL. userFields may be null.
        log(LogEntry.newBuilder()
                .setLogLevel(logLevel)
                .setLogType("NORMAL")
                .setLogMessage(message)
                .setUserFields(userFields)
                .build());
    }

    /**
     * Log a message at the {@link LogLevel#WARN WARN} level.
     *
     * @param message the log message.
     */
    public static void warn(final String message) {
        logMessage(LogLevel.WARN, message, null);
    }

    /**
     * Log a message at the {@link LogLevel#WARN WARN} level.
     *
     * @param message the log message.
     * @param userFields the extra fields to be logged.
     */
    public static void warn(final String message, final Map<String, Object> userFields) {
        logMessage(LogLevel.WARN, message, userFields);
    }

    /**
     * Log a message at the {@link LogLevel#WARN WARN} level according to the
     * specified format and arguments.
     *
     * @param format the format string (the template string).
     * @param args the format arguments.
     */
    public static void warn(final String format, final Object... args) {
        logMessage(LogLevel.WARN, String.format(format, args), null);
    }

}

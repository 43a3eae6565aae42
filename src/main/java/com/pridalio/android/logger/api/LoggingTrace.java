package com.pridalio.android.logger.api;

import com.pridalio.android.ToastLog;

/**
 * Tracing helper for Logger module.
 * This should be used for debugging purpose.
 */
public class LoggingTrace {

    private LoggingTrace() {}

    /**
     * Off by default. It is not volatile, so a change made on one thread may be seen late on
     * others.
     */
    private static boolean enabled = false;

    /**
     * Logs the message only if tracing is enabled.
     *
     * @param tag the tag name.
     * @param message the log message.
     */
    public static void log(final String tag, final String message) {
        // Callers build the message string even when tracing is off.
        if (enabled) {
            ToastLog.d(tag, message);
        }
    }

    /**
     * Sets the tracing enabled or disabled.
     *
     * @param e the tracing enable flag.
     */
    public static void setEnabled(final boolean e) {
        enabled = e;
    }

}

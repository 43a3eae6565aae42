package com.pridalio.android.logger.api;

import com.pridalio.android.ToastLog;

/**
 * Tracing helper for Config API.
 * This should be used for debugging purpose.
 *
 */
public class SettingsTrace {

    /**
     * Off by default; ToastLogger.initialize turns it on when the SDK is in debug mode. It is not
     * volatile, so other threads may see a change late.
     */
    private static boolean enabled = false;

    private SettingsTrace() {
    }

    /**
     * Logs the message only if tracing is enabled.
     *
     * @param tag  the tag name.
     * @param message the log message.
     */
    public static void log(final String tag, final String message) {
        if (enabled) {
            ToastLog.d(tag, message);
        }
    }

    /**
     * Sets the tracing enabled or disabled.
     *
     * @param enable the tracing enable flag.
     */
    public static void setEnabled(final boolean enable) {
        enabled = enable;
    }

}

/*
 * Static front for SDK logging. Each v, d, i, w or e call goes through println. println asks the
 * logcat-backed Loggable whether the priority passes the current level. If it does, the message is
 * printed with the "[Gamebase]" prefix.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The SDK's log: android.util.Log priorities, filtered by a configurable level (default INFO).
 */
public final class Logger {
    private static final Loggable loggable = new LogcatLoggable();
    /**
     * Holds an android.util.Log priority. It is volatile so that a level set on one thread is seen
     * by logging on other threads.
     */
    private static volatile int logLevel = Log.INFO;

    static {
        // Set when the class loads, before any log call can print.
        loggable.setMessagePrefix("[Gamebase]");
    }

    private Logger() {
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(final int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) { println(Log.VERBOSE, tag, msg, null); }
    public static void v(String tag, String msg, Throwable tr) { println(Log.VERBOSE, tag, msg, tr); }
    public static void d(String tag, String msg) { println(Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable tr) { println(Log.DEBUG, tag, msg, tr); }
    public static void i(String tag, String msg) { println(Log.INFO, tag, msg, null); }
    public static void i(String tag, String msg, Throwable tr) { println(Log.INFO, tag, msg, tr); }
    public static void w(String tag, String msg) { println(Log.WARN, tag, msg, null); }
    public static void w(String tag, String msg, Throwable tr) { println(Log.WARN, tag, msg, tr); }
    public static void e(String tag, String msg) { println(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable tr) { println(Log.ERROR, tag, msg, tr); }

    private static void println(final int priority, final String tag, final String msg, final Throwable tr) {
        if (loggable.isLoggable(logLevel, priority)) {
            // The prefix and message are joined by one space, so "ready" prints as "[Gamebase]
            // ready".
            loggable.println(priority, tag, loggable.getMessagePrefix() + " " + msg, tr);
        }
    }
}

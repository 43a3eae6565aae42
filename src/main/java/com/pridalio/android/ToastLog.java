/*
 * Thin static wrappers over android.util.Log. Only d() checks ToastSdk's debug mode, so info,
 * warning and error lines are always written.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * The SDK's log output, over android.util.Log. Debug lines are written only in debug mode.
 */
public class ToastLog {

    /**
     * The caller still builds the message string even when the line is dropped.
     */
    public static void d(String tag, String msg) {
        if (ToastSdk.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}

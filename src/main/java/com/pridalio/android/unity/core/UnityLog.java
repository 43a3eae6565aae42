/*
 * Passes tagged debug, warning and error logs straight to ToastLog, so the Unity bridge has one
 * logging entry point.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.ToastLog;

public class UnityLog {

    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        ToastLog.e(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        ToastLog.w(tag, msg);
    }
}

/*
 * Forwards each debug, info, warning and error call to ToastLog with the same tag and message. The
 * Throwable overloads choose the message-only ToastLog call when no throwable is given.
 */
package com.pridalio.android.push;

import com.pridalio.android.ToastLog;

public class PushLog {
    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        // A null throwable falls back to the two-argument call, so callers can pass an optional
        // cause without checking it.
        if (throwable == null) {
            ToastLog.e(tag, msg);
        } else {
            ToastLog.e(tag, msg, throwable);
        }
    }

    public static void i(String tag, String msg) {
        ToastLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ToastLog.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (throwable == null) {
            ToastLog.w(tag, msg);
        } else {
            ToastLog.w(tag, msg, throwable);
        }
    }
}

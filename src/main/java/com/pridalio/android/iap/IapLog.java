package com.pridalio.android.iap;

import com.pridalio.android.ToastLog;

/**
 * The purchase SDK's console log. Debug lines show only in the SDK's debug mode.
 */
public class IapLog {

    public static void d(String tag, String msg) {
        ToastLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        ToastLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ToastLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        ToastLog.e(tag, msg);
    }
}

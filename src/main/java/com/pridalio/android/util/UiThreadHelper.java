/*
 * Main-thread helpers built on one Handler for the main Looper, created at class load; the UI
 * thread test compares the caller's Looper with the main one.
 */
package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

public class UiThreadHelper {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when called on the UI thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isOnUiThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Always posts, even from the UI thread, so the runnable never runs inline.
     */
    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}

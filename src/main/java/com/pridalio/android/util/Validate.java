/*
 * Guard methods that let callers fail fast. notNullOrEmpty uses TextUtil.isEmpty, so null and ""
 * both fail. The thread checks ask UiThreadHelper whether the caller's Looper is the main one, and
 * the overloads without a message pass a default text.
 */
package com.pridalio.android.util;

/**
 * Argument checks throw IllegalArgumentException; thread checks throw IllegalStateException.
 */
public class Validate {

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(String string, String message) {
        if (TextUtil.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnUiThread() {
        runningOnUiThread("This method should be called from the UI thread.");
    }

    public static void runningOnUiThread(String message) {
        if (!UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method should not be called from the UI thread.");
    }

    public static void runningNotOnUiThread(String message) {
        if (UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}

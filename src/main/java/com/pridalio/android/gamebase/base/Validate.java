/*
 * Argument and thread checks that send every failure to one shared ErrorReporter instead of
 * throwing directly. What happens to a reported exception depends on that reporter and on the
 * listener set through setDecorator. Thread checks compare the current thread's Looper with the
 * main Looper. Null and emptiness checks put the argument name into the exception message. The
 * internet-permission check either reports a failure or only logs a warning.
 */
package com.pridalio.android.gamebase.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.error.ErrorListener;
import com.pridalio.android.gamebase.base.error.ErrorReporter;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

/**
 * 유틸리티 클래스이다.<br/>
 * 매개변수와 관련하여 유효성 검사 기능을 제공한다.
 */
public final class Validate {
    /**
     * Shared by all checks; setDecorator changes its listener for every later report.
     */
    private static ErrorReporter handler = new ErrorReporter();

    public static void checkNotMainThread() {
        failIfMainThread("This method should not be called from the UI thread.");
    }

    public static void checkInternetPermission(final Context context) {
        checkInternetPermission(context, true);
    }

    public static void checkInternetPermission(final Context context, final boolean reportException) {
        checkNotNull(context, "context");
        // checkCallingOrSelfPermission covers both an IPC caller and this app. Only
        // PERMISSION_DENIED leads to the report or, when reportException is false, to a warning
        // log.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            if (reportException) {
                handler.report(new IllegalStateException("No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml."));
            } else {
                Logger.w("Validate", "No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
            }
        }
    }

    /**
     * 데코레이터 설정
     *
     * @param decorator 데코레이터
     */
    public static void setDecorator(final ErrorListener decorator) {
        // A null listener is ignored, so the previous listener stays in place.
        if (decorator == null) {
            return;
        }
        handler.setListener(decorator);
    }

    public static void checkNotNull(final Object arg, final String name) {
        if (arg == null) {
            handler.report(new NullPointerException("Argument '" + name + "' cannot be null"));
        }
    }

    public static void failIfMainThread(final String message) {
        Looper mainLooper = Looper.getMainLooper();
        // myLooper is null on a thread without a Looper, which counts as not the main thread.
        Looper myLooper = Looper.myLooper();

        if (mainLooper.equals(myLooper)) {
            handler.report(new IllegalStateException(message));
        }
    }

    public static void checkNotEmpty(final String arg, final String name) {
        if (EmptyChecker.isNullOrEmpty(arg)) {
            handler.report(new IllegalArgumentException("Argument '" + name + "' cannot be null or empty"));
        }
    }

    public static void checkNotEmpty(final Map arg, final String name) {
        if (arg.size() == 0) {
            handler.report(new IllegalArgumentException("Argument '" + name + "' cannot be empty"));
        }
    }

    public static void checkMainThread() {
        failIfNotMainThread("This method should be called from the UI thread.");
    }

    public static void failIfNotMainThread(final String message) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();

        if (!mainLooper.equals(myLooper)) {
            handler.report(new IllegalStateException(message));
        }
    }

    private static class EmptyChecker {
        public static boolean isNullOrEmpty(CharSequence chars) {
            if (chars == null) {
                return true;
            }

            // String.valueOf turns any CharSequence into text, so a StringBuilder of length 0 also
            // counts as empty.
            return String.valueOf(chars).isEmpty();
        }
    }
}

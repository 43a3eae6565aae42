/*
 * Static holder for the SDK's application context, debug flag and user id. initialize stores the
 * application context and, when it is an Application, starts the activity tracker. setUserId
 * stores a new id and broadcasts ACTION_USER_ID_CHANGED through LocalBroadcastManager, but only if
 * the id changed and a context exists.
 */
package com.pridalio.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.util.ObjectUtil;

import java.util.List;

/**
 * The SDK's shared state: the application context, debug mode and the user id. A change of the
 * user id is broadcast locally as {@link #ACTION_USER_ID_CHANGED}.
 */
public class ToastSdk {

    public static final String ACTION_USER_ID_CHANGED = "com.pridalio.core.USER_ID_CHANGED";

    private static final String SDK_VERSION = "0.27.1";

    private static Context applicationContext;
    /**
     * ToastLog.d reads this flag on each call.
     */
    private static boolean debugMode;
    private static String userId;

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only an Application can register lifecycle callbacks; for any other context the tracker
        // is not started.
        if (applicationContext instanceof Application) {
            ActivityLifecycleTracker.initialize((Application) applicationContext);
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        ToastSdk.debugMode = debugMode;
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        Context context;
        synchronized (ToastSdk.class) {
            // When ObjectUtil.equals reports the old and new ids equal, nothing is stored or
            // broadcast.
            if (ObjectUtil.equals(ToastSdk.userId, userId)) {
                return;
            }
            ToastSdk.userId = userId;
            // The context is read inside the lock and the broadcast is sent outside it, so
            // receivers never run under the class lock; before initialize the id is stored and
            // nothing is broadcast.
            context = applicationContext;
        }
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_ID_CHANGED));
        }
    }

    /** No part of the SDK reads optional policies, so none are kept. */
    public static void setOptionalPolicies(List<String> policies) {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}

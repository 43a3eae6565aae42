/*
 * Prepares the native side for engine messages: it starts the SDK with the given Activity when the
 * SDK is not yet started, then adds eight logger actions to UnityActionRegistry, where message
 * URIs are looked up.
 */
package com.pridalio.android.unity.core;

import android.app.Activity;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.logger.actions.ExceptionLoggerAction;
import com.pridalio.android.unity.logger.actions.InitializeInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.InitializeLoggerAction;
import com.pridalio.android.unity.logger.actions.LogInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.LogLoggerAction;
import com.pridalio.android.unity.logger.actions.SetLoggerListenerLoggerAction;
import com.pridalio.android.unity.logger.actions.SetUserFieldInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.SetUserFieldLoggerAction;

/**
 * Starts the SDK with the engine's Activity and registers the logger's actions. Runs on the
 * engine's first message.
 */
public final class ToastUnityCore {

    private ToastUnityCore() {
    }

    /**
     * Synchronized, so two callers cannot both see the SDK uninitialized and start it twice.
     */
    public static synchronized void initialize(Activity activity) {
        // A null Activity skips the SDK start but still registers the actions.
        if (activity != null && !ToastSdk.isInitialized()) {
            ToastSdk.initialize(activity);
        }
        // Registration is not guarded: each call appends new instances, and getAction returns the
        // earliest matching one.
        UnityActionRegistry.register(new InitializeLoggerAction());
        UnityActionRegistry.register(new LogLoggerAction());
        UnityActionRegistry.register(new SetUserFieldLoggerAction());
        UnityActionRegistry.register(new ExceptionLoggerAction());
        UnityActionRegistry.register(new SetLoggerListenerLoggerAction());
        UnityActionRegistry.register(new InitializeInstanceLoggerAction());
        UnityActionRegistry.register(new LogInstanceLoggerAction());
        UnityActionRegistry.register(new SetUserFieldInstanceLoggerAction());
    }
}

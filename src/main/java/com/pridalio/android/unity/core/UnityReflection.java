/*
 * Looks up Unity's player class by name at runtime and uses reflection to read its static
 * currentActivity field and call its static UnitySendMessage(String, String, String). The class is
 * cached after the first successful lookup. Both entry points catch every exception and log it at
 * debug level, so on failure callers get null or nothing happens.
 */
package com.pridalio.android.unity.core;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class UnityReflection {

    private final static String TAG = "UnityReflection";
    private final static String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private final static String UNITY_SEND_MESSAGE_METHOD_NAME = "UnitySendMessage";

    private static Class<?> sUnityPlayer;

    static Activity getUnityActivity() {
        Activity activity;

        try {
            Class<?> unityPlayer = getUnityPlayer();
            if (unityPlayer == null) {
                UnityLog.d(TAG, UNITY_PLAYER_CLASS_NAME + " is null");
                return null;
            }
            Field currentActivityField = unityPlayer.getField("currentActivity");
            // The argument is null because the field is static.
            activity = (Activity) currentActivityField.get(null);
            if (activity == null) {
                UnityLog.d(TAG, "Current unity activity is null");
                return null;
            }
        } catch (Exception exception) {
            UnityLog.d(TAG, exception.toString());
            return null;
        }

        return activity;
    }

    private static Class<?> getUnityPlayer() throws ClassNotFoundException {
        if (sUnityPlayer == null) {
            // A failed lookup throws ClassNotFoundException before anything is cached, so the next
            // call tries again.
            sUnityPlayer = Class.forName(UNITY_PLAYER_CLASS_NAME);
        }
        return sUnityPlayer;
    }

    static void sendMessage(String gameObjectName, String methodName, String message) {
        try {
            Class<?> unityPlayer = getUnityPlayer();
            Method method = unityPlayer.getMethod(UNITY_SEND_MESSAGE_METHOD_NAME,
                    String.class, String.class, String.class);
            // For a static method the receiver argument is ignored, so passing the Class object
            // works.
            method.invoke(unityPlayer, gameObjectName, methodName, message);
        } catch (Exception exception) {
            UnityLog.d(TAG, exception.toString());
        }
    }
}

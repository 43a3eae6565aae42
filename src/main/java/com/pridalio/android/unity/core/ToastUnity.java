package com.pridalio.android.unity.core;

import android.app.Activity;

import org.json.JSONException;

public class ToastUnity {

    private static final String TAG = "ToastUnity";

    /**
     * Set only after ToastUnityCore.initialize returns, so a failed initialization is attempted
     * again on the next message.
     */
    private static boolean sIsInitialized;

    private static Activity getUnityActivity() {
        return UnityReflection.getUnityActivity();
    }

    /**
     * The Unity activity may be null here if reflection fails.
     */
    private static void initialize() {
        ToastUnityCore.initialize(getUnityActivity());
        sIsInitialized = true;
    }

    private static boolean isInitialized() {
        return sIsInitialized;
    }

    /**
     * Send native message to Unity game object.
     *
     * @param gameObjectName Unity game object.
     * @param methodName method name of unity game object.
     * @param message native message.
     */
    public static void sendNativeMessage(String gameObjectName, String methodName, NativeMessage message) {
        UnityLog.d(TAG, "Native message: " + message.toString());

        UnityReflection.sendMessage(gameObjectName, methodName, message.toString());
    }

    /**
     * Receive a message from Unity.
     *
     * @param messageJson The message json string received from Unity.
     *
     * @return Response message string as the result of messageJson processing. The value can be null.
     */
    public static String unityMessage(String messageJson) {
        UnityLog.d(TAG, "Unity message: " + messageJson);

        // Lazy setup on the first incoming message.
        if (!isInitialized()) {
            initialize();
        }

        String uriString;

        try {
            UnityMessage message = new UnityMessage(messageJson);
            uriString = message.getUri();

            UnityAction action = UnityActionRegistry.getAction(uriString);

            if (action == null) {
                UnityLog.e(TAG, "Not supported uri: " + uriString);

                return NativeMessage.newBuilder(uriString, message.getTransactionId())
                        .setSuccess(false)
                        .setResultCode(CommonPluginResultCode.NOT_SUPPORTED_URI.getCode())
                        .setResultMessage(uriString + " action not found")
                        .build()
                        .toString();
            }

            return action.onMessage(message);
        } catch (JSONException e) {
            UnityLog.e(TAG, e.getMessage(), e);
        }

        return null;
    }
}

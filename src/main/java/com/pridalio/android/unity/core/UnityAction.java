package com.pridalio.android.unity.core;

import android.app.Activity;
import android.text.TextUtils;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

public abstract class UnityAction {

    private static final String TAG = "UnityAction";

    private String mTransactionId;

    protected Activity getUnityActivity() {
        return UnityReflection.getUnityActivity();
    }

    /**
     * An empty or missing transaction id throws. Otherwise the id is stored on this instance, so
     * getTransactionId() returns the most recent message's id. action() must not return null.
     */
    String onMessage(UnityMessage message) {
        String transactionId = message.getTransactionId();

        if (TextUtils.isEmpty(transactionId)) {
            throw new IllegalStateException("Required field does not exist. (empty transactionId).");
        }

        this.mTransactionId = transactionId;

        return action(new ToastUnityRequest(this, message)).toString();
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Actual logic for unity message response.
     *
     * @param message Unity message request wrapper.
     * @return Native message which is used as unity message response.
     */
    protected abstract NativeMessage action(ToastUnityRequest message);

    protected abstract ToastUnityUri getUri();
}

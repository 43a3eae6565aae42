package com.pridalio.android.unity.core;

import com.pridalio.android.util.Json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMessage {

    /**
     * Public result code kept as given; it has no use in this class.
     */
    public static final int INITIALIZE_ERROR = 50000;

    private final String TAG = NativeMessage.class.getSimpleName();

    private final String mUri;
    private final String mTransactionId;
    private JSONObject mBody;

    public static class Builder {

        private final String TAG = Builder.class.getSimpleName();
        private final NativeMessage mNativeMessage;
        private boolean mSuccess = true;
        /**
         * Defaults describe success, so a plain build() yields a successful result unless the
         * setters are called.
         */
        private int mResultCode = CommonPluginResultCode.SUCCESS.getCode();
        private String mResultMessage = "Success";
        private Map<String, Object> mExtras = new HashMap<>();

        private Builder(String uri, String transactionId) {
            mNativeMessage = new NativeMessage(uri, transactionId);
        }

        /**
         * Build native message.
         *
         * @return The native message.
         */
        public NativeMessage build() {
            // The standard keys go in first and the extras after them, so an extra named
            // "isSuccessful", "resultCode" or "resultMessage" overwrites the standard value.
            Map<String, Object> body = new HashMap<>();

            body.put("isSuccessful", mSuccess);
            body.put("resultCode", mResultCode);
            body.put("resultMessage", mResultMessage);
            body.putAll(mExtras);

            try {
                Json json = new Json(body);

                mNativeMessage.mBody = json.toJsonObject();
            } catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }

            // Each build() returns the same NativeMessage and replaces its body.
            return mNativeMessage;
        }

        /**
         * Put the extra key-value pairs into the message body.
         *
         * @param key A string key.
         * @param value An object value.
         *
         * @return the builder instance.
         */
        public Builder put(String key, Object value) {
            mExtras.put(key, value);

            return this;
        }

        /**
         * Set result code.
         *
         * @param resultCode The result code.
         * @return the builder instance.
         */
        public Builder setResultCode(int resultCode) {
            this.mResultCode = resultCode;

            return this;
        }

        /**
         * Set result message.
         *
         * @param resultMessage The result message.
         * @return the builder instance.
         */
        public Builder setResultMessage(String resultMessage) {
            this.mResultMessage = resultMessage;

            return this;
        }

        /**
         * Set success.
         *
         * @param success Whether is success or not.
         * @return the builder instance.
         */
        public Builder setSuccess(boolean success) {
            this.mSuccess = success;

            return this;
        }
    }

    public NativeMessage(String uri, String transactionId) {
        this.mUri = uri;
        this.mTransactionId = transactionId;
    }

    /**
     * Create native message builder.
     *
     * @param action Toast unity request
     *
     * @return native message builder
     */
    public static NativeMessage.Builder newBuilder(ToastUnityRequest action) {
        return new NativeMessage.Builder(action.getRequestUri(), action.getTransactionId());
    }

    /**
     * Create native message builder.
     *
     * @param action Unity action.
     *
     * @return native message builder
     */
    public static NativeMessage.Builder newBuilder(UnityAction action) {
        // Uses the action's URI pattern and the transaction id it stored from its latest message,
        // not the URI of the request.
        return NativeMessage.newBuilder(action.getUri().toUriString(), action.getTransactionId());
    }

    /**
     * Create native message builder.
     *
     * @param uri Message URI.
     * @param transactionId transaction id.
     *
     * @return native message builder
     */
    public static NativeMessage.Builder newBuilder(String uri, String transactionId) {
        return new NativeMessage.Builder(uri, transactionId);
    }

    /**
     * Convert NativeMessage to json string text.
     *
     * @return json string.
     */
    @Override
    public String toString() {
        JSONObject json;

        try {
            JSONObject header = (new JSONObject())
                    .putOpt("transactionId", mTransactionId);

            json = (new JSONObject())
                    .putOpt("uri", mUri)
                    .putOpt("header", header);

            if (mBody != null) {
                json.put("body", mBody);
            }
        } catch (JSONException e) {
            UnityLog.e(TAG, e.getMessage(), e);

            return null;
        }

        return json.toString();
    }
}

/*
 * Wraps one incoming Unity message for a given action: transaction id, callback info, the raw
 * request URI, the JSON payload, and path variables taken by matching the request URI against the
 * action's URI. The public constructors chain from a JSON string to a UnityMessage and then to the
 * four-argument constructor, which copies the fields.
 */
package com.pridalio.android.unity.core;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastUnityRequest {

    private String mTransactionId;
    private UnityCallbackInfo mCallback;
    private ToastUnityUri mActionUri;
    private String mRequestUri;
    private Map<String, String> mPathVariables;
    private JSONObject mPayload;

    public ToastUnityRequest(UnityAction action, UnityMessage message) {
        this(action, message.getTransactionId(), message.getUri(), message.getPayload());
        // The callback is set only by this constructor; building through the four-argument
        // constructor alone leaves it null.
        this.mCallback = message.getCallback();
    }

    public ToastUnityRequest(UnityAction action, String json) throws JSONException {
        this(action, new UnityMessage(json));
    }

    ToastUnityRequest(UnityAction action, String transactionId, String uri, JSONObject payload) {
        this.mTransactionId = transactionId;
        this.mActionUri = action.getUri();
        this.mRequestUri = uri;
        this.mPayload = payload;
        // Path variables are computed once here; getPathVariable only looks them up.
        this.mPathVariables = mActionUri.getPathVariables(mRequestUri);
    }

    public UnityCallbackInfo getCallback() {
        return mCallback;
    }

    public String getPathVariable(String name) {
        // Map.get yields null for a name that is not in the map.
        return mPathVariables.get(name);
    }

    public JSONObject getPayload() {
        return mPayload;
    }

    public String getRequestUri() {
        return mRequestUri;
    }

    public String getTransactionId() {
        return mTransactionId;
    }
}

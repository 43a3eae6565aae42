/*
 * Parses a Unity JSON message shaped as uri, header (transactionId, callback) and payload, and
 * reads the fields on demand. The header is built lazily by getHeader, which uses an empty object
 * when it is missing. A message without a header therefore gives an empty transaction id, because
 * optString returns an empty string.
 */
package com.pridalio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

class UnityMessage {

    private JSONObject mOriginJson;
    private Header mHeader;

    private static class Header {

        private JSONObject mHeaderJson;

        private Header(JSONObject headerJson) {
            this.mHeaderJson = headerJson;
        }

        private JSONObject getCallback() {
            return mHeaderJson.optJSONObject("callback");
        }

        private String getTransactionId() {
            return mHeaderJson.optString("transactionId");
        }
    }

    UnityMessage(String json) throws JSONException {
        this.mOriginJson = new JSONObject(json);
    }

    private Header getHeader() {
        if (mHeader == null) {
            JSONObject headerJson = mOriginJson.optJSONObject("header");
            mHeader = new Header(headerJson != null ? headerJson : new JSONObject());
        }
        return mHeader;
    }

    UnityCallbackInfo getCallback() {
        // mHeader is read directly here, so getHeader must have run first, for example through
        // getTransactionId. ToastUnityRequest's constructor chain does this before it asks for the
        // callback.
        return UnityCallbackInfo.of(mHeader.getCallback());
    }

    JSONObject getPayload() {
        return mOriginJson.optJSONObject("payload");
    }

    String getTransactionId() {
        return getHeader().getTransactionId();
    }

    public String getUri() {
        // optString returns an empty string when "uri" is absent.
        return mOriginJson.optString("uri");
    }

    @Override
    public String toString() {
        return mOriginJson.toString();
    }
}

/*
 * Builds the JSON body that is posted to register a push token. Each setter writes straight into
 * one JSONObject, starting with the token. build wraps that same object, and PushApiClient sends
 * it as is.
 */
package com.pridalio.android.push.api;

import com.pridalio.android.push.ToastPushAgreement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a token with its owner, locale and agreement; oldToken names the token it replaces.
 */
public class RegisterTokenRequest {
    private final JSONObject json;

    private RegisterTokenRequest(JSONObject json) {
        this.json = json;
    }

    public static Builder newBuilder(String token) {
        return new Builder(token);
    }

    public JSONObject toJSONObject() {
        return json;
    }

    public static class Builder {
        /**
         * This object is shared with the built request, not copied, so setters called after build
         * still change what toJSONObject returns.
         */
        private final JSONObject json = new JSONObject();

        private Builder(String token) {
            put("token", token);
        }

        /**
         * Under org.json rules a null value removes the key, so an unset or null field is simply
         * absent from the body. Setting a key twice keeps the last value.
         */
        private Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder setAgreement(ToastPushAgreement agreement) {
            // The three flags are nested under agreement, the same shape that TokenInfo reads back
            // from the server.
            try {
                return put("agreement", new JSONObject()
                        .put("allowNotifications", agreement.allowNotifications())
                        .put("allowAdvertisements", agreement.allowAdvertisements())
                        .put("allowNightAdvertisements", agreement.allowNightAdvertisements()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public Builder setCountry(String country) {
            return put("country", country);
        }

        public Builder setLanguage(String language) {
            return put("language", language);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setPushType(String pushType) {
            return put("pushType", pushType);
        }

        public Builder setTimeZone(String timeZone) {
            return put("timeZone", timeZone);
        }

        public Builder setUserId(String userId) {
            return put("userId", userId);
        }

        public Builder setOldToken(String oldToken) {
            return put("oldToken", oldToken);
        }

        /**
         * Can be called more than once; every result shares the builder's object.
         */
        public RegisterTokenRequest build() {
            return new RegisterTokenRequest(json);
        }
    }
}

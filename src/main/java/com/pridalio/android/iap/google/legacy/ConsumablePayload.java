/*
 * Builds a consumable-type purchase payload from a Base64-encoded JSON object. The user ID comes
 * from the JSON's nested "userSession" object, while price and currency come from the caller
 * rather than the JSON. Both package constructors lead into the private one, which fixes the type
 * to "CONSUMABLE".
 */
package com.pridalio.android.iap.google.legacy;

import android.util.Base64;

import com.pridalio.android.iap.google.payload.UnreservedPurchasePayload;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumablePayload extends UnreservedPurchasePayload {

    /**
     * Holds only the userId read from the nested session object; getString throws JSONException
     * when the key is missing.
     */
    private static class UserSession {
        private final String userId;

        UserSession(JSONObject object) throws JSONException {
            userId = object.getString("userId");
        }

        String getUserId() {
            return userId;
        }
    }

    private ConsumablePayload(long priceAmountMicros, String priceCurrencyCode, UserSession userSession) {
        super("CONSUMABLE", priceAmountMicros, priceCurrencyCode, userSession.getUserId());
    }

    /**
     * For example, text that decodes to {"userSession":{"userId":"u1"}} yields a payload whose
     * user ID is "u1".
     */
    ConsumablePayload(String encodedObject, long priceAmountMicros, String priceCurrencyCode) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedObject, Base64.NO_WRAP))), priceAmountMicros, priceCurrencyCode);
    }

    ConsumablePayload(JSONObject inapp, long priceAmountMicros, String priceCurrencyCode) throws JSONException {
        this(priceAmountMicros, priceCurrencyCode, new UserSession(inapp.getJSONObject("userSession")));
    }
}

package com.pridalio.android.iap.google.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A developer payload that earlier SDK versions stored with a store purchase, as Base64 of its
 * JSON. Every kind holds the product type and the buyer's user id.
 */
public abstract class PurchasePayload {
    private final static String PRODUCT_TYPE = "productType";
    private final static String USER_ID = "userId";

    private final String productType;
    private final String userId;

    PurchasePayload(JSONObject inapp) throws JSONException {
        this(inapp.getString(PRODUCT_TYPE), inapp.getString(USER_ID));
    }

    protected PurchasePayload(String productType, String userId) {
        this.productType = productType;
        this.userId = userId;
    }

    protected JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(PRODUCT_TYPE, productType)
                .putOpt(USER_ID, userId);
    }

    /**
     * The JSON text, or null when it cannot be built.
     */
    public String getPayloadString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getProductType() {
        return productType;
    }

    /**
     * The buyer's user id as stored; callers obfuscate it through IapAccount.
     */
    public String getObfuscatedAccountId() {
        return userId;
    }
}

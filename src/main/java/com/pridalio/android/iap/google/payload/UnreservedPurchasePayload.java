/*
 * Represents a purchase payload that carries a price in micros and a currency code, either decoded
 * from Base64 JSON or built directly from values. Both fields are written back when the payload is
 * serialized. Subclasses such as ConsumablePayload use the protected constructor to supply a fixed
 * type and user ID instead of parsing them.
 */
package com.pridalio.android.iap.google.payload;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedPurchasePayload extends PurchasePayload {
    private final static String PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private final static String PRICE_CURRENCY_CODE = "priceCurrencyCode";

    /**
     * Price in millionths of a currency unit, so 1990000 means 1.99.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    UnreservedPurchasePayload(String encodedObject) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedObject, Base64.NO_WRAP))));
    }

    protected UnreservedPurchasePayload(
            String type,
            long priceAmountMicros,
            String priceCurrencyCode,
            String userId) {
        super(type, userId);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    private UnreservedPurchasePayload(JSONObject inapp) throws JSONException {
        super(inapp);
        // getLong throws JSONException if the key is missing or not numeric.
        priceAmountMicros = inapp.getLong(PRICE_AMOUNT_MICROS);
        priceCurrencyCode = inapp.getString(PRICE_CURRENCY_CODE);
    }

    @Override
    public String toString() {
        return "UnreservedPurchasePayload: " + getPayloadString();
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(PRICE_AMOUNT_MICROS, priceAmountMicros)
                .putOpt(PRICE_CURRENCY_CODE, priceCurrencyCode);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

/*
 * Parses a Base64-encoded JSON payload that carries an app key and a payment sequence on top of
 * the fields handled by PurchasePayload. It serializes them back by extending the superclass JSON.
 */
package com.pridalio.android.iap.google.payload;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedPurchasePayload extends PurchasePayload {
    private final static String APP_KEY = "appKey";
    private final static String PAYMENT_SEQ = "paymentSeq";

    private final String appKey;
    private final String paymentSeq;

    /**
     * Both keys are required: getString throws JSONException when appKey or paymentSeq is missing.
     */
    ReservedPurchasePayload(String encodedObject) throws JSONException {
        this(new JSONObject(new String(Base64.decode(encodedObject, Base64.NO_WRAP))));
    }

    private ReservedPurchasePayload(JSONObject inapp) throws JSONException {
        super(inapp);
        appKey = inapp.getString(APP_KEY);
        paymentSeq = inapp.getString(PAYMENT_SEQ);
    }

    @Override
    public String toString() {
        return "ReservedPurchasePayload: " + getPayloadString();
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson()
                .putOpt(APP_KEY, appKey)
                .putOpt(PAYMENT_SEQ, paymentSeq);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }
}

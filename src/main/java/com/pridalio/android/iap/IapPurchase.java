/*
 * Exposes a server-verified purchase read-only: each getter forwards to the wrapped
 * MobillPurchase, and the extras map is read once in the constructor. That read may throw
 * JSONException, so a purchase whose extras cannot be parsed cannot be wrapped at all. JSON output
 * uses the purchase's own serializer, either indented or on one line.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.mobill.MobillPurchase;

import org.json.JSONException;

import java.util.Map;

/**
 * A purchase that the IAP server verified, as the server describes it.
 */
public class IapPurchase {
    private final MobillPurchase purchase;
    private final Map<String, String> extras;

    public IapPurchase(MobillPurchase purchase) throws JSONException {
        this.purchase = purchase;
        // Read eagerly, so a malformed extras field fails here in the constructor rather than on a
        // later getExtra call.
        this.extras = purchase.getExtras();
    }

    public String getStoreCode() {
        return purchase.getStoreCode();
    }

    public String getProductId() {
        return purchase.getProductId();
    }

    public String getProductSeq() {
        return purchase.getProductSeq();
    }

    public String getProductType() {
        return purchase.getProductType();
    }

    public String getPaymentId() {
        return purchase.getPaymentId();
    }

    public String getOriginalPaymentId() {
        return purchase.getOriginalPaymentId();
    }

    public String getLinkedPaymentId() {
        return purchase.getLinkedPaymentId();
    }

    public String getPaymentSequence() {
        return purchase.getPaymentSequence();
    }

    public String getPurchaseType() {
        return purchase.getPurchaseType();
    }

    public String getAccessToken() {
        return purchase.getAccessToken();
    }

    public String getUserId() {
        return purchase.getUserId();
    }

    public float getPrice() {
        return purchase.getPrice();
    }

    public String getPriceCurrencyCode() {
        return purchase.getPriceCurrencyCode();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public long getExpiryTime() {
        return purchase.getExpiryTime();
    }

    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    /**
     * A value the server keeps beside the purchase, such as "gamebasePayload"; null if absent.
     */
    public String getExtra(String key) {
        // A null map is treated like a missing key.
        return extras != null ? extras.get(key) : null;
    }

    public String toJsonPrettyString() {
        // The argument is the indent given to MobillPurchase.toJsonString: 2 here for readable
        // output, 0 in toString for a single line.
        return purchase.toJsonString(2);
    }

    @Override
    public String toString() {
        return "IapPurchase: " + purchase.toJsonString(0);
    }
}

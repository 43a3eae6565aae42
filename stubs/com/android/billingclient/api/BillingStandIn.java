// Stand-in for the store's side of billing: what the device's store holds for this app (products,
// owned purchases). No purchase exists unless a test puts it here: own() for one already owned,
// payNextFlow() for the answer to the next purchase flow. Nothing else creates purchases.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingStandIn {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static JSONObject nextFlowPurchase;
    private static String nextFlowSignature;

    private BillingStandIn() {
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        nextFlowPurchase = null;
    }

    public static synchronized void addProduct(SkuDetails details) {
        products.add(details);
    }

    /** The store owns this purchase (a test's own call). */
    public static synchronized void own(Purchase purchase) {
        owned.add(purchase);
    }

    /**
     * The next purchase flow is paid with a purchase made of these fields (orderId, purchaseToken,
     * ...) and this signature; the store adds the product id and the flow's account and profile
     * ids. Only this call makes a flow answer paid, and only once.
     */
    public static synchronized void payNextFlow(JSONObject fields, String signature) {
        nextFlowPurchase = fields;
        nextFlowSignature = signature;
    }

    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    private static String typeOf(String sku) {
        for (SkuDetails details : products) {
            if (details.getSku().equals(sku)) {
                return details.getType();
            }
        }
        return null;
    }

    static synchronized List<SkuDetails> skuDetails(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.getType().equals(type) && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (type.equals(typeOf(purchase.getSku()))) {
                found.add(purchase);
            }
        }
        return found;
    }

    static synchronized Purchase takeFlowPurchase(BillingFlowParams params) {
        if (nextFlowPurchase == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(nextFlowPurchase.toString())
                    .put("productId", params.getSkuDetails().getSku())
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", params.getObfuscatedProfileId());
            if (!json.has("purchaseState")) {
                json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            }
            Purchase purchase = new Purchase(json.toString(), nextFlowSignature);
            owned.add(purchase);
            return purchase;
        } catch (JSONException e) {
            return null;
        } finally {
            nextFlowPurchase = null;
        }
    }

    private static int indexOf(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) {
                return i;
            }
        }
        return -1;
    }

    static synchronized int acknowledge(String token) {
        int index = indexOf(token);
        if (index < 0) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        Purchase purchase = owned.get(index);
        try {
            String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
            owned.set(index, new Purchase(json, purchase.getSignature()));
            return BillingClient.BillingResponseCode.OK;
        } catch (JSONException e) {
            return BillingClient.BillingResponseCode.ERROR;
        }
    }

    static synchronized int consume(String token) {
        int index = indexOf(token);
        if (index < 0) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        owned.remove(index);
        return BillingClient.BillingResponseCode.OK;
    }
}

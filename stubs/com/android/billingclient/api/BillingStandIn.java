// Stand-in for the store's side of billing: what the device's store holds for this app (products,
// owned purchases). No purchase exists unless a test puts it here: own() for one already owned,
// payNextFlow() for the answer to the next purchase flow. Nothing else creates purchases. The store
// signs each purchase it makes (SHA256withRSA) with a key of its own; the IAP server checks that
// signature with publicKey().
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class BillingStandIn {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static JSONObject nextFlowPurchase;
    private static final KeyPair storeKey = newKey();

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
     * ...); the store adds the product id and the flow's account and profile ids, and signs it.
     * Only this call makes a flow answer paid, and only once.
     */
    public static synchronized void payNextFlow(JSONObject fields) {
        nextFlowPurchase = fields;
    }

    /** A purchase of these fields as the store makes it: signed with the store's key. */
    public static Purchase signed(JSONObject json) throws JSONException {
        String data = json.toString();
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(storeKey.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return new Purchase(data, Base64.getEncoder().encodeToString(signature.sign()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key that checks the store's signatures. */
    public static PublicKey publicKey() {
        return storeKey.getPublic();
    }

    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
            Purchase purchase = signed(json);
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
            owned.set(index, signed(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true)));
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

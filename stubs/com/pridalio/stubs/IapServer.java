/*
 * Stand-in for the IAP server (the maker's purchase server, not obtainable here): an HTTP server on
 * 127.0.0.1 that keeps its state in memory. It serves the products given to it per app key, makes
 * reservations, verifies a store purchase (its signature under the store key given for the app,
 * then against its reservation or, unreserved, against the product list), records status changes and consumption, and lists a user's consumable and
 * activated purchases and subscription status. A verification that it cannot match fails.
 * Requests are POSTs of JSON (with appKey, storeCode and packageName); answers are the envelope
 * {"header": {"isSuccessful", "resultCode", "resultMessage"}, "result": {...}}. Point the SDK at it
 * with MobillConfig.setForcedUrl / ToastGbIapConfiguration.Builder.setForcedUrl(getUrl()).
 */
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IapServer extends LocalHttpServer {

    public static final int UNKNOWN_APP = 101;
    public static final int PRODUCT_NOT_AVAILABLE = 102;
    public static final int NOT_FOUND = 103;
    public static final int STATUS_ALREADY_CHANGED = 104;
    public static final int ALREADY_USED = 105;
    public static final int VERIFICATION_FAILED = 106;
    public static final int MISSING_PARAMETER = 107;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A verified purchase: what the server answers with, and its own bookkeeping. */
    private static class Record {
        final String appKey;
        final String storeToken;
        final JSONObject json;
        String status = "VERIFIED";
        boolean consumed;

        Record(String appKey, String storeToken, JSONObject json) {
            this.appKey = appKey;
            this.storeToken = storeToken;
            this.json = json;
        }
    }

    private final Map<String, List<JSONObject>> products = new HashMap<>();
    private final Map<String, PublicKey> storeKeys = new HashMap<>();
    private final Map<String, JSONObject> reservations = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private int lastSeq;

    /**
     * Starts the server on the port (0 picks a free one).
     */
    public IapServer(int port) throws IOException {
        listen(port, "/");
    }

    /**
     * Makes the app key known with its products: {productId, productSeq, productName, productType,
     * usingStatus ("USE" when on sale), periodDays (subscriptions, default 30)}, and the key that
     * checks its store's purchase signatures.
     */
    public synchronized void addApp(String appKey, JSONArray productList, PublicKey storeKey) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < productList.length(); i++) {
            list.add(productList.getJSONObject(i));
        }
        products.put(appKey, list);
        storeKeys.put(appKey, storeKey);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(read(exchange));
            answer = envelope(0, "Success.").put("result", route(exchange.getRequestURI().getPath(), request));
        } catch (Failure e) {
            answer = envelope(e.code, e.getMessage());
        } catch (JSONException e) {
            answer = envelope(MISSING_PARAMETER, "Bad request: " + e.getMessage());
        }
        respond(exchange, 200, answer.toString());
    }

    private synchronized JSONObject route(String path, JSONObject request) throws Failure, JSONException {
        List<JSONObject> appProducts = products.get(request.optString("appKey"));
        if (appProducts == null) {
            throw new Failure(UNKNOWN_APP, "App key is not registered.");
        }
        switch (path) {
            case "/products":
                JSONArray list = new JSONArray();
                for (JSONObject product : appProducts) {
                    if (!request.optBoolean("activated") || isOnSale(product)) {
                        list.put(product);
                    }
                }
                return new JSONObject().put("products", list);
            case "/reservations":
                return reserve(appProducts, request);
            case "/purchases/verify-reserved":
                return verifyReserved(appProducts, request);
            case "/purchases/verify-unreserved":
                return verifyUnreserved(appProducts, request);
            case "/purchases/status":
                Record record = find(request, "accessToken");
                if (request.getString("purchaseStatus").equals(record.status)) {
                    throw new Failure(STATUS_ALREADY_CHANGED, "Status is already " + record.status + ".");
                }
                record.status = request.getString("purchaseStatus");
                return new JSONObject();
            case "/purchases/consume":
                Record consumed = find(request, "accessToken");
                if (consumed.consumed || !consumed.json.optString("paymentSeq").equals(request.optString("paymentSeq"))) {
                    throw new Failure(ALREADY_USED, "Purchase is consumed or does not match.");
                }
                consumed.consumed = true;
                return new JSONObject();
            case "/purchases/consumable":
            case "/purchases/activated":
            case "/subscriptions/status":
                return userPurchases(path, request);
            default:
                throw new Failure(NOT_FOUND, "No such operation: " + path);
        }
    }

    private static boolean isOnSale(JSONObject product) {
        return "USE".equalsIgnoreCase(product.optString("usingStatus"));
    }

    private static boolean isSubscription(String productType) {
        return productType.endsWith("AUTO_RENEWABLE");
    }

    private static JSONObject product(List<JSONObject> appProducts, String productId) throws Failure {
        for (JSONObject product : appProducts) {
            if (product.optString("productId").equals(productId) && isOnSale(product)) {
                return product;
            }
        }
        throw new Failure(PRODUCT_NOT_AVAILABLE, "Product(" + productId + ") is not on sale.");
    }

    private static String required(JSONObject request, String key) throws Failure {
        String value = request.optString(key);
        if (value.isEmpty()) {
            throw new Failure(MISSING_PARAMETER, key + " is missing.");
        }
        return value;
    }

    private JSONObject reserve(List<JSONObject> appProducts, JSONObject request) throws Failure, JSONException {
        JSONObject product = product(appProducts, request.optString("productId"));
        if (!product.getString("productType").equals(request.optString("productType"))) {
            throw new Failure(PRODUCT_NOT_AVAILABLE, "Product type does not match.");
        }
        required(request, "userId");
        String paymentSeq = String.valueOf(++lastSeq);
        reservations.put(paymentSeq, new JSONObject(request.toString()).put("productSeq", product.getString("productSeq")));
        return new JSONObject().put("productId", product.getString("productId"))
                .put("marketId", request.optString("storeCode")).put("appId", request.optString("packageName"))
                .put("paymentSeq", paymentSeq).put("accessToken", UUID.randomUUID().toString());
    }

    /**
     * The store's purchase must be of the reserved product and carry the reservation's payment
     * sequence in its profile id (Base64 of {"type", "seq"}).
     */
    private JSONObject verifyReserved(List<JSONObject> appProducts, JSONObject request) throws Failure, JSONException {
        String paymentSeq = request.optString("paymentSeq");
        JSONObject reservation = reservations.get(paymentSeq);
        if (reservation == null || !reservation.optString("appKey").equals(request.optString("appKey"))) {
            throw new Failure(NOT_FOUND, "Reservation(" + paymentSeq + ") is not found.");
        }
        if (reservation.optBoolean("used")) {
            throw new Failure(ALREADY_USED, "Reservation(" + paymentSeq + ") is already verified.");
        }
        JSONObject data = purchaseData(request);
        String profileSeq;
        try {
            profileSeq = new JSONObject(new String(Base64.getDecoder().decode(data.optString("obfuscatedProfileId")),
                    StandardCharsets.UTF_8)).optString("seq");
        } catch (JSONException | IllegalArgumentException e) {
            profileSeq = null;
        }
        if (!paymentSeq.equals(profileSeq) || !reservation.getString("productId").equals(data.optString("productId"))
                || !reservation.getString("productId").equals(request.optString("productId"))) {
            throw new Failure(VERIFICATION_FAILED, "Purchase does not match reservation(" + paymentSeq + ").");
        }
        reservation.put("used", true);
        return record(product(appProducts, data.getString("productId")), reservation, paymentSeq, data);
    }

    private JSONObject verifyUnreserved(List<JSONObject> appProducts, JSONObject request) throws Failure, JSONException {
        JSONObject data = purchaseData(request);
        if (!data.optString("productId").equals(request.optString("productId"))) {
            throw new Failure(VERIFICATION_FAILED, "Purchase is not of product(" + request.optString("productId") + ").");
        }
        required(request, "userId");
        JSONObject product = product(appProducts, request.getString("productId"));
        return record(product, new JSONObject(request.toString()).put("productType", product.getString("productType")),
                String.valueOf(++lastSeq), data);
    }

    /**
     * The store's purchase JSON, which must carry the store's signature and not be verified before.
     */
    private JSONObject purchaseData(JSONObject request) throws Failure, JSONException {
        String signed = required(request, "purchaseData");
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(storeKeys.get(request.optString("appKey")));
            signature.update(signed.getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getDecoder().decode(required(request, "purchaseSignature")))) {
                throw new Failure(VERIFICATION_FAILED, "Purchase signature does not match.");
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(VERIFICATION_FAILED, "Purchase signature cannot be checked: " + e.getMessage());
        }
        JSONObject data = new JSONObject(signed);
        String token = required(data, "purchaseToken");
        for (Record record : records) {
            if (record.storeToken.equals(token)) {
                throw new Failure(ALREADY_USED, "Purchase is already verified.");
            }
        }
        return data;
    }

    private JSONObject record(JSONObject product, JSONObject order, String paymentSeq, JSONObject data) throws JSONException {
        long purchaseTime = data.optLong("purchaseTime", System.currentTimeMillis());
        JSONObject json = new JSONObject()
                .put("marketId", order.optString("storeCode")).put("appId", order.optString("packageName"))
                .put("userId", order.getString("userId")).put("paymentSeq", paymentSeq)
                .put("productId", product.getString("productId")).put("productSeq", product.getString("productSeq"))
                .put("productType", product.getString("productType"))
                .put("paymentId", data.optString("orderId")).put("originalPaymentId", data.optString("orderId"))
                .put("accessToken", UUID.randomUUID().toString())
                .put("price", order.optDouble("price", 0)).put("currency", order.optString("currency"))
                .put("purchaseTimeMillis", purchaseTime)
                .putOpt("developerPayload", order.optString("developerPayload", null))
                // A store purchase with no order id is a redeemed promo code.
                .putOpt("specialPurchaseType", data.optString("orderId").isEmpty() ? "Promo" : null);
        if (isSubscription(product.getString("productType"))) {
            json.put("expiryTimeMillis", purchaseTime + product.optLong("periodDays", 30) * DAY_MILLIS);
        }
        JSONObject extras = order.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, extras.get(key));
            }
        }
        records.add(new Record(order.getString("appKey"), data.getString("purchaseToken"), json));
        return json;
    }

    private Record find(JSONObject request, String key) throws Failure {
        for (Record record : records) {
            if (record.appKey.equals(request.optString("appKey"))
                    && record.json.optString(key).equals(request.optString(key))) {
                return record;
            }
        }
        throw new Failure(NOT_FOUND, "Purchase is not found.");
    }

    /**
     * Consumable: verified consumables that the SDK confirmed (VERIFY_COMPLETED) and nobody
     * consumed. Activated: subscriptions not expired. Status: every subscription with its status
     * name, the expired ones only when asked.
     */
    private JSONObject userPurchases(String path, JSONObject request) throws Failure, JSONException {
        String userId = required(request, "userId");
        long now = System.currentTimeMillis();
        JSONArray list = new JSONArray();
        for (Record record : records) {
            String type = record.json.getString("productType");
            if (!record.appKey.equals(request.optString("appKey")) || !record.json.getString("userId").equals(userId)) {
                continue;
            }
            boolean expired = record.json.optLong("expiryTimeMillis", Long.MAX_VALUE) <= now;
            if ("/purchases/consumable".equals(path)) {
                if (type.startsWith("CONSUMABLE") && "VERIFY_COMPLETED".equals(record.status) && !record.consumed) {
                    list.put(record.json);
                }
            } else if (isSubscription(type) && (!expired || request.optBoolean("includeExpiredSubscriptions"))) {
                list.put("/subscriptions/status".equals(path)
                        ? new JSONObject(record.json.toString()).put("subscriptionStatus", expired ? "EXPIRED" : "PURCHASED")
                        : record.json);
            }
        }
        return new JSONObject().put("/subscriptions/status".equals(path) ? "subscriptions" : "purchases", list);
    }
}

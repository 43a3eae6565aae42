/*
 * Part of the game platform server stand-in (see GamebaseServer): purchase's and analytics' APIs.
 * The product list of each app (gamebase/getProducts: the products in use, and those not in use as
 * invalidProducts), one product by its gamebaseProductId (gamebase/getProduct), and what the
 * analytics of a logged-in user sends (taa/setGameUserData, taa/traceLevelUp, taa/completePurchase),
 * kept per user id. An analytics call whose access token is not that user's session is refused
 * (-4010204).
 */
package com.pridalio.stubs.gamebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PurchaseApis {

    /** The products of each appId: {marketItemId, gamebaseProductId, gamebaseProductName, isActive}. */
    public final Map<String, List<JSONObject>> products = new ConcurrentHashMap<>();
    /** Per user id: the game user data last sent, each level-up sent, each payment completed. */
    public final Map<String, JSONObject> userData = new ConcurrentHashMap<>();
    public final Map<String, List<JSONObject>> levelUps = new ConcurrentHashMap<>();
    public final Map<String, List<String>> completedPayments = new ConcurrentHashMap<>();

    private final GamebaseServer server;

    PurchaseApis(final GamebaseServer server) {
        this.server = server;
        server.register("gamebase", "getProducts", this::productList);
        server.register("gamebase", "getProduct", this::product);
        server.register("taa", "setGameUserData", call -> {
            userData.put(userId(call), call.payload.getJSONObject("userData"));
            return new JSONObject();
        });
        server.register("taa", "traceLevelUp", call -> {
            String userId = userId(call);
            userData.put(userId, call.payload.getJSONObject("userData"));
            levelUps.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(call.payload.getJSONObject("levelUpData"));
            return new JSONObject();
        });
        server.register("taa", "completePurchase", call -> {
            completedPayments.computeIfAbsent(userId(call), k -> new CopyOnWriteArrayList<>())
                    .add(call.payload.getString("paymentSeq"));
            return new JSONObject();
        });
    }

    private JSONObject productList(final GamebaseServer.Call call) throws JSONException {
        JSONArray inUse = new JSONArray();
        JSONArray notInUse = new JSONArray();
        for (JSONObject product : products.getOrDefault(call.appId, List.of())) {
            (product.optBoolean("isActive") ? inUse : notInUse).put(product);
        }
        return new JSONObject().put("products", inUse).put("invalidProducts", notInUse);
    }

    private JSONObject product(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
        String id = call.parameters.optString("gamebaseProductId");
        for (JSONObject product : products.getOrDefault(call.appId, List.of())) {
            if (id.equals(product.optString("gamebaseProductId"))) {
                return new JSONObject().put("product", product);
            }
        }
        throw new GamebaseServer.Failure(-4000404, "No such product: " + id);
    }

    /** The user of the call's baseInfo, when the call's access token is that user's session. */
    private String userId(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
        String userId = call.payload.getJSONObject("baseInfo").optString("userId");
        server.checkSession(call, userId);
        return userId;
    }
}

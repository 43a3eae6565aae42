/*
 * Part of the game platform server stand-in (see GamebaseServer): the core's APIs. Launching
 * (launching/getLaunching, launching/getLaunchingStatus) answers each app's launching information
 * from its App configuration, and refuses a client version the app has not registered (with the
 * "updateInfo" to install the registered one). The heartbeat (gamebase/heartbeat) refuses a banned
 * user (-4010205) and an access token that is not a logged-in session (-4010204).
 */
package com.pridalio.stubs.gamebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LaunchingApis {

    /** One app's launching configuration; the fields may be changed at any time. */
    public static final class App {
        public int statusCode = 200;
        public String statusMessage = "OK";
        /** "REAL" or "SANDBOX". */
        public String typeCode = "REAL";
        /** The client versions this app accepts; empty accepts every version. */
        public final Set<String> clientVersions = ConcurrentHashMap.newKeySet();
        public String installUrl = "market://details?id=com.pridalio.android.gamebase";
        public String defaultLanguage = "en";
        /** The login providers (idP name → its settings); guest and the stand-in provider are always listed. */
        public final Map<String, Object> idP = new LinkedHashMap<>();
        /** tcProduct app keys: gamebase, tcLaunching, iap, push. */
        public final Map<String, String> appKeys = new LinkedHashMap<>();
        /** tcIap: the IAP app id per store code. */
        public final Map<String, String> stores = new LinkedHashMap<>();
        /** Sent when set: {url, pageTypeCode, message, beginDate, endDate, timezone, ...}. */
        public Map<String, Object> maintenance;
        /** Sent when set: {title, message, url}. */
        public Map<String, Object> notice;
        /** Customer service, terms and image notices (see FeatureApis). */
        public final FeatureApis.Features features = new FeatureApis.Features();
        /** Sent when set, as tcgbClient.stability: {appKey, appKeyVersion, useFlag, logLevel, ...}. */
        public Map<String, Object> stability;

        App(final String appId) {
            for (String provider : new String[] {"guest", "standin"}) {
                Map<String, Object> settings = new LinkedHashMap<>();
                settings.put("clientId", appId + "-" + provider);
                idP.put(provider, settings);
            }
            for (String product : new String[] {"gamebase", "tcLaunching", "iap", "push"}) {
                appKeys.put(product, appId + "-" + product);
            }
            stores.put("GG", appId + "-GG");
        }
    }

    private LaunchingApis() {
    }

    static void register(final GamebaseServer server) {
        GamebaseServer.Api launching = new GamebaseServer.Api() {
            @Override
            public JSONObject answer(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
                return launching(server, call);
            }
        };
        server.register("launching", "getLaunching", launching);
        server.register("launching", "getLaunchingStatus", launching);
        server.register("gamebase", "heartbeat", new GamebaseServer.Api() {
            @Override
            public JSONObject answer(final GamebaseServer.Call call) throws GamebaseServer.Failure {
                String userId = call.parameters.optString("userId");
                if (server.bannedUsers.containsKey(userId)) {
                    throw new GamebaseServer.Failure(-4010205, "Banned user");
                }
                server.checkSession(call, userId);
                return new JSONObject();
            }
        });
    }

    private static JSONObject launching(final GamebaseServer server, final GamebaseServer.Call call)
            throws GamebaseServer.Failure, JSONException {
        App app = server.appOf(call);
        String clientVersion = call.payload.optString("clientVersion");
        if (!app.clientVersions.isEmpty() && !app.clientVersions.contains(clientVersion)) {
            throw new GamebaseServer.Failure(-4000301, "Unregistered client version: " + clientVersion)
                    .with("updateInfo", new JSONObject()
                            .put("message", "Version " + clientVersion + " is no longer served. Please install the latest version.")
                            .put("installUrl", app.installUrl));
        }
        JSONObject appInfo = new JSONObject()
                .put("typeCode", app.typeCode)
                .put("loginUrls", new JSONObject().put("gamebaseUrl", server.getUrl().replaceFirst("^ws", "http")))
                .put("install", new JSONObject().put("url", app.installUrl))
                .put("idP", new JSONObject(app.idP))
                .put("language", new JSONObject().put("defaultLanguage", app.defaultLanguage)
                        .put("deviceLanguage", app.defaultLanguage));
        FeatureApis.launching(app.features, appInfo);
        JSONObject launching = new JSONObject()
                .put("status", new JSONObject().put("code", app.statusCode).put("message", app.statusMessage))
                .put("app", appInfo);
        if (app.maintenance != null) {
            launching.put("maintenance", new JSONObject(app.maintenance));
        }
        if (app.notice != null) {
            launching.put("notice", new JSONObject(app.notice));
        }
        if (app.stability != null) {
            launching.put("tcgbClient", new JSONObject().put("stability", new JSONObject(app.stability)));
        }
        JSONObject tcProduct = new JSONObject();
        for (Map.Entry<String, String> key : app.appKeys.entrySet()) {
            tcProduct.put(key.getKey(), new JSONObject().put("appKey", key.getValue()));
        }
        JSONArray tcIap = new JSONArray();
        for (Map.Entry<String, String> store : app.stores.entrySet()) {
            tcIap.put(new JSONObject().put("id", store.getValue()).put("name", store.getKey())
                    .put("storeCode", store.getKey()).put("storeAppId", store.getValue()));
        }
        return new JSONObject().put("launching", launching).put("tcProduct", tcProduct)
                .put("tcLaunching", app.appKeys.get("tcLaunching")).put("tcIap", tcIap);
    }
}

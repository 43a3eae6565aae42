/*
 * Part of the game platform server stand-in (see GamebaseServer): the terms, contact ticket and
 * image notice APIs (productId "gamebase"). Each app's Features hold what its console sets: the
 * customer service page, the terms and whether the game must show them, the image notices; launching
 * carries the first two. The terms are answered with the user's own agreements, and only the
 * logged-in user may agree to them or get a ticket for the customer service page.
 */
package com.pridalio.stubs.gamebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FeatureApis {
    /** One app's settings for these features; the fields may be changed at any time. */
    public static final class Features {
        /** customerService: its type ("GAMEBASE", "TOAST" or "CUSTOM") and page. */
        public String csType = "GAMEBASE";
        public String csUrl;
        /** termsService: whether the game must show the terms, and the page that shows them. */
        public boolean showTermsFlag;
        public String termsUrl;
        public int termsSeq = 1;
        public String termsVersion = "1.0";
        /** The terms' contents: {termsContentSeq, name, required, agreePush}. */
        public final List<Map<String, Object>> termsContents = new ArrayList<>();
        /** The image notices shown now: {imageNoticeId, imageUrl, clickScheme}. */
        public final List<Map<String, Object>> imageNotices = new ArrayList<>();

        Features() {
            termsContents.add(content(1, "Terms of service", true, false));
            termsContents.add(content(2, "Night-time news by push", false, true));
        }

        private static Map<String, Object> content(int seq, String name, boolean required, boolean agreePush) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("termsContentSeq", seq);
            content.put("name", name);
            content.put("required", required);
            content.put("agreePush", agreePush);
            return content;
        }
    }

    private final GamebaseServer server;
    /** userId → termsContentSeq → agreed. */
    private final Map<String, Map<Integer, Boolean>> agreements = new HashMap<>();

    private FeatureApis(final GamebaseServer server) {
        this.server = server;
    }

    static void register(final GamebaseServer server) {
        final FeatureApis features = new FeatureApis(server);
        GamebaseServer.Api api = new GamebaseServer.Api() {
            @Override
            public JSONObject answer(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
                synchronized (features) {
                    return features.answer(call);
                }
            }
        };
        for (String apiId : new String[] {"queryTerms", "updateTerms", "issueShortTermTicket", "getImageNotices"}) {
            server.register("gamebase", apiId, api);
        }
    }

    /** The app's customer service and terms service, for its launching information. */
    static void launching(final Features features, final JSONObject appInfo) throws JSONException {
        appInfo.put("customerService", new JSONObject().put("type", features.csType).put("url", features.csUrl))
                .put("termsService", new JSONObject().put("showTermsFlag", features.showTermsFlag)
                        .put("termsUrl", features.termsUrl));
    }

    private JSONObject answer(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
        Features features = server.appOf(call).features;
        if ("getImageNotices".equals(call.apiId)) {
            JSONArray pages = new JSONArray();
            for (Map<String, Object> page : features.imageNotices) {
                pages.put(new JSONObject(page));
            }
            return new JSONObject().put("pageList", pages);
        }
        String userId = call.parameters.optString("userId", null);
        if ("queryTerms".equals(call.apiId)) {
            return new JSONObject().put("terms", terms(features, agreements.get(userId)));
        }

        server.checkSession(call, userId);
        if ("issueShortTermTicket".equals(call.apiId)) {
            return new JSONObject().put("ticket", UUID.randomUUID().toString());
        }
        if (call.parameters.optInt("termsSeq") != features.termsSeq) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Not the current terms: " + call.parameters.opt("termsSeq"));
        }
        Map<Integer, Boolean> agreed = new HashMap<>();
        JSONArray contents = call.payload.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            agreed.put(contents.getJSONObject(i).getInt("termsContentSeq"), contents.getJSONObject(i).getBoolean("agreed"));
        }
        agreements.put(userId, agreed);
        return new JSONObject();
    }

    private static JSONObject terms(final Features features, final Map<Integer, Boolean> agreed) throws JSONException {
        JSONArray contents = new JSONArray();
        for (Map<String, Object> content : features.termsContents) {
            Boolean answer = agreed == null ? null : agreed.get((Integer) content.get("termsContentSeq"));
            contents.put(new JSONObject(content).put("agreed", answer != null && answer));
        }
        return new JSONObject().put("termsSeq", features.termsSeq).put("termsVersion", features.termsVersion)
                .put("termsCountryType", "ETC").put("contents", contents);
    }
}

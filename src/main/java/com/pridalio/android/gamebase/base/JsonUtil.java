/*
 * Map and JSONObject conversions go through util.Json, while fromJson and toJson use one shared
 * Gson instance that maps objects by their fields, as ValueObject does.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.pridalio.android.util.Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Converts between maps, org.json objects and JSON text (over util.Json). Null in gives null out.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static JSONObject toJSONObject(final Map<String, ?> map) {
        try {
            return map == null ? null : new Json(map).toJsonObject();
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so callers of toJSONObject and toJSONString
            // need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJSONString(final Map<String, ?> map) {
        // The null check must come first, since toJSONObject returns null for a null map and
        // toString on it would throw.
        return map == null ? null : toJSONObject(map).toString();
    }

    public static Map<String, Object> toMap(final String json) throws JSONException {
        return json == null ? null : toMap(new JSONObject(json));
    }

    public static Map<String, Object> toMap(final JSONObject json) throws JSONException {
        return json == null ? null : new Json(json).toMap();
    }

    public static <T> T fromJson(final String json, final Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(final Object object) {
        return GSON.toJson(object);
    }
}

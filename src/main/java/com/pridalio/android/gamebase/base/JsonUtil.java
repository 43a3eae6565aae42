package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between maps, org.json objects and JSON text. Null in gives null out.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static JSONObject toJSONObject(final Map<String, ?> map) {
        return map == null ? null : (JSONObject) wrap(map);
    }

    public static String toJSONString(final Map<String, ?> map) {
        return map == null ? null : toJSONObject(map).toString();
    }

    public static Map<String, Object> toMap(final String json) throws JSONException {
        return json == null ? null : toMap(new JSONObject(json));
    }

    public static Map<String, Object> toMap(final JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(json.get(key)));
        }
        return map;
    }

    public static <T> T fromJson(final String json, final Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(final Object object) {
        return GSON.toJson(object);
    }

    private static Object wrap(final Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    json.putOpt(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                } catch (JSONException ignored) {
                    // a NaN or infinite number is left out
                }
            }
            return json;
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        return JSONObject.wrap(value);
    }

    private static Object unwrap(final Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

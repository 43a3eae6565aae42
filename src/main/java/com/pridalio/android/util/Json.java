/*
 * Converts recursively between plain Java collections and org.json types. wrap walks a value
 * depth-first, turning Maps into JSONObject, Collections into JSONArray and null into
 * JSONObject.NULL; toMap and unwrap walk the other way. toMap() goes out through wrap and back, so
 * any accepted input returns as nested LinkedHashMap and ArrayList values with nulls restored.
 */
package com.pridalio.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between Maps and Lists and org.json, nested values included.
 */
public class Json {

    private final Object value;

    /**
     * @param value a Map, a Collection, a JSONObject or a JSONArray
     */
    public Json(Object value) {
        this.value = value;
    }

    public Map<String, Object> toMap() throws JSONException {
        return toMap(toJsonObject());
    }

    public JSONObject toJsonObject() throws JSONException {
        Object json = wrap(value);
        // A value that wraps to anything else, such as a List wrapping to a JSONArray, fails here
        // instead of at a cast.
        if (!(json instanceof JSONObject)) {
            throw new JSONException("Not a JSON object: " + value);
        }
        return (JSONObject) json;
    }

    public JSONArray toJsonArray() throws JSONException {
        Object json = wrap(value);
        if (!(json instanceof JSONArray)) {
            throw new JSONException("Not a JSON array: " + value);
        }
        return (JSONArray) json;
    }

    private static Object wrap(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys pass through String.valueOf, so a null key becomes "null", and keys 1 and
                // "1" land on the same name, the later entry replacing the earlier.
                object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        if (value == null) {
            return JSONObject.NULL;
        }
        // Ready JSONObject and JSONArray values are kept as they are; other leaves go to
        // JSONObject.wrap.
        return value instanceof JSONObject || value instanceof JSONArray ? value : JSONObject.wrap(value);
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, unwrap(object.get(key)));
        }
        return map;
    }

    private static Object unwrap(Object value) throws JSONException {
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
        // JSONObject.NULL maps back to Java null, matching how wrap stores null.
        return value == JSONObject.NULL ? null : value;
    }
}

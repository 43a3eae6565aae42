/*
 * Turns a LogRequest into a JSON POST. The constructor serializes the request's list of log maps
 * once into a JSON array string. The HttpRequest getters then hand that body, the URL, a JSON
 * content type and fixed 5-second timeouts to the HTTP client. Each log map becomes one JSON
 * object, with nested maps under underscore keys merged into it.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link HttpRequest} implementation for log.
 */
class LogHttpRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private final URL url;
    private final String body;

    LogHttpRequest(final LogRequest request) throws JSONException {
        this.url = request.getUrl();
        // Building the body here means a value that cannot become JSON fails in the constructor,
        // and LoggingClient maps that to a parse-error code. getBody then returns the same string
        // on every call.
        this.body = buildBody(request.getData());
    }

    /**
     * Only spaces are replaced. Callers trim first, so " user name " becomes "user_name".
     */
    private static String normalizeKey(final String key) {
        return key.replace(' ', '_');
    }

    private String buildBody(final List<Map<String, Object>> logs) throws JSONException {
        final JSONArray data = new JSONArray();
        for (final Map<String, Object> map : logs) {
            data.put(toJsonObject(map));
        }
        return data.toString();
    }

    private JSONObject toJsonObject(final Map<String, Object> logs) throws JSONException {
        final JSONObject json = new JSONObject();

        // separate entries into two groups
        final List<Map<String, Object>> extraInfos = new ArrayList<Map<String, Object>>();
        // Nested maps are set aside and merged only after every plain key is in place, so a clash
        // is checked against all top-level keys regardless of map iteration order.
        for (final String key : logs.keySet()) {
            final Object value = logs.get(key);
            // A '_' key whose value is not a Map, and an empty key, take the plain path and are
            // kept as ordinary fields.
            if (value instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
                // map values under keys starting with '_' are flattened into the top level
                extraInfos.add((Map<String, Object>) value);
            } else {
                json.put(normalizeKey(key.trim()), value);
            }
        }

        // insert extra info
        for (final Map<String, Object> extraInfo : extraInfos) {
            for (final String key : extraInfo.keySet()) {
                String normalizedKey = normalizeKey(key.trim());
                // A merged key never overwrites an existing one; it is renamed instead. For
                // example, with "level" already present, an extra "level" is stored as
                // "reserved_level".
                if (json.has(normalizedKey)) {
                    normalizedKey = ("reserved_" + normalizedKey);
                }
                json.put(normalizedKey, extraInfo.get(key));
            }
        }

        return json;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_MILLIS;
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        // A new map is built on each call, so a caller that changes it does not affect later
        // requests.
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT_MILLIS;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String toString() {
        try {
            // The body is parsed back into a JSONArray so the indented output nests the logs
            // instead of showing one escaped string. LoggingClient traces this text.
            return new JSONObject().putOpt("url", url).putOpt("body", new JSONArray(body)).toString(2);
        } catch (final JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

}

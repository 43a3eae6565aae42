/*
 * Holds an error's domain, integer code, message, optional cause and a mutable map of string
 * extras, and renders all of them as JSON text, which toString also returns. A GamebaseException
 * cause is nested as a JSON object under "error" through its own toJsonString, so a chain of them
 * becomes nested objects; any other cause is stored as its toString text.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the Gamebase SDK: the domain that raised it, a numeric code and string extras.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    private final Map<String, String> extras = new HashMap<>();

    public GamebaseException(final String domain, final int code, final String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(final String domain, final int code, final String message, final Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(final String key, final String value) {
        extras.put(key, value);
    }

    public String getExtraString(final String key) {
        return extras.get(key);
    }

    /**
     * Returns the live map, so changes made through it show up in later toJsonString output.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            // putOpt skips the key when the message is null, so the JSON then has no "message"
            // entry at all.
            json.putOpt("message", getMessage());
            json.put("extras", new JSONObject(extras));
            if (getCause() instanceof GamebaseException) {
                json.put("error", new JSONObject(((GamebaseException) getCause()).toJsonString()));
            } else if (getCause() != null) {
                json.putOpt("error", getCause().toString());
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

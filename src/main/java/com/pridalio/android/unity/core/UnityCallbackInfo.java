package com.pridalio.android.unity.core;

import org.json.JSONObject;

/**
 * The callback part of a message's header, as the engine sent it.
 */
public class UnityCallbackInfo {

    private final JSONObject json;

    private UnityCallbackInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns null for a message without a callback.
     */
    public static UnityCallbackInfo of(JSONObject json) {
        return json == null ? null : new UnityCallbackInfo(json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

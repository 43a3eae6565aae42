package com.pridalio.android.unity.core;

import org.json.JSONObject;

/**
 * Checks that a message's payload holds the parameters that an action needs.
 */
public final class ValidatePayload {

    private ValidatePayload() {
    }

    public static boolean hasParameters(JSONObject payload, String... keys) {
        for (String key : keys) {
            if (!payload.has(key)) {
                return false;
            }
        }
        return true;
    }
}

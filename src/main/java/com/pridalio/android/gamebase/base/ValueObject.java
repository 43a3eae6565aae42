package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * A data object read from and written to JSON by its field names (Gson).
 */
public abstract class ValueObject {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(final String json, final Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

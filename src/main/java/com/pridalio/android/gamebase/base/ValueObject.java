package com.pridalio.android.gamebase.base;

/**
 * A data object read from and written to JSON by its field names (Gson).
 */
public abstract class ValueObject {
    public static <T> T fromJson(final String json, final Class<T> type) {
        return JsonUtil.fromJson(json, type);
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

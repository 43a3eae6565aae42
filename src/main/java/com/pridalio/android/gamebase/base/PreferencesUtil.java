/*
 * All access goes through the static sInstance that initialize sets, and initialize also sets up
 * EncryptUtil with the "gamebase" service key. Plain values are stored as they are. Encrypted
 * strings are stored as EncryptUtil.encrypt output under the same key and decrypted on read,
 * encrypted ints are their decimal text encrypted, and maps are stored as JSON text through
 * JsonUtil. Writes use apply, so they are written to disk asynchronously.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;

import java.util.Map;

/**
 * The SDK's SharedPreferences. The encrypted values go through EncryptUtil, keyed by the package name.
 * Before initialize, reads give their default and writes are skipped with a warning.
 */
public final class PreferencesUtil {
    private static final String TAG = "PreferencesUtil";
    private static final String PREFERENCES_NAME = "com.pridalio.android.gamebase.preferences";
    private static final String SERVICE_KEY = "gamebase";

    /**
     * Public and mutable; null until initialize, which every read and write checks.
     */
    public static SharedPreferences sInstance;

    private PreferencesUtil() {
    }

    public static synchronized void initialize(final Context context) {
        sInstance = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        EncryptUtil.initialize(context, SERVICE_KEY);
    }

    /**
     * Gives null before initialize, so each writer must null-check the editor, as the put methods
     * and remove do.
     */
    private static SharedPreferences.Editor edit() {
        if (sInstance == null) {
            Logger.w(TAG, "PreferencesUtil is not initialized.");
            return null;
        }
        return sInstance.edit();
    }

    public static String getString(final String key, final String defaultValue) {
        return sInstance == null ? defaultValue : sInstance.getString(key, defaultValue);
    }

    public static void putString(final String key, final String value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putString(key, value).apply();
        }
    }

    public static long getLong(final String key, final long defaultValue) {
        return sInstance == null ? defaultValue : sInstance.getLong(key, defaultValue);
    }

    public static void putLong(final String key, final long value) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    public static String getEncryptedString(final String key, final String defaultValue) {
        String stored = getString(key, null);
        String value = stored == null ? null : EncryptUtil.decrypt(stored);
        // A null from decrypt also falls back to the default.
        return value == null ? defaultValue : value;
    }

    public static void putEncryptedString(final String key, final String value) {
        // A null value stores null, which SharedPreferences treats as removing the key.
        putString(key, value == null ? null : EncryptUtil.encrypt(value));
    }

    public static int getEncryptedInt(final String key, final int defaultValue) {
        String value = getEncryptedString(key, null);
        try {
            // Example: stored "42" gives 42, while text that is not an integer, such as "4x",
            // gives the default through the catch below.
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putEncryptedInt(final String key, final int value) {
        putEncryptedString(key, String.valueOf(value));
    }

    public static Map<String, Object> getMap(final String key) throws JSONException {
        // No stored value gives null, since JsonUtil.toMap passes null through.
        return JsonUtil.toMap(getString(key, null));
    }

    public static void putMap(final String key, final Map<String, Object> map) throws JSONException {
        // A null map becomes a null string, which clears the key.
        putString(key, JsonUtil.toJSONString(map));
    }

    public static void remove(final String key) {
        SharedPreferences.Editor editor = edit();
        if (editor != null) {
            editor.remove(key).apply();
        }
    }
}

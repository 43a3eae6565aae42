/*
 * Stores the default channel's id and name and the default notification options in one private
 * SharedPreferences file, with the options kept as a JSON string. There is one instance per
 * process, built on the application context. The options pass through ToastNotificationOptions'
 * JSON form in both directions. A conversion that fails either way is logged and treated as if no
 * options existed.
 */
package com.pridalio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the default channel's id and name and the default notification options.
 */
class NotificationPreferences {
    private static final String TAG = "NotificationPreferences";
    private static final String PREFERENCES_NAME = "com.pridalio.PushCore.Notification";
    private static final String KEY_CHANNEL_ID = "channel-id";
    private static final String KEY_CHANNEL_NAME = "channel-name";
    private static final String KEY_DEFAULT_OPTIONS = "default-options";

    private static NotificationPreferences instance;

    private final SharedPreferences preferences;

    private NotificationPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static synchronized NotificationPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationPreferences(context.getApplicationContext());
        }
        return instance;
    }

    String getChannelId() {
        return preferences.getString(KEY_CHANNEL_ID, null);
    }

    void setChannelId(String channelId) {
        // apply returns before the write reaches disk, but a getter called right after it already
        // sees the new value.
        preferences.edit().putString(KEY_CHANNEL_ID, channelId).apply();
    }

    String getChannelName() {
        return preferences.getString(KEY_CHANNEL_NAME, null);
    }

    void setChannelName(String channelName) {
        preferences.edit().putString(KEY_CHANNEL_NAME, channelName).apply();
    }

    /**
     * Returns null when no options were set, or when the stored ones cannot be read.
     */
    ToastNotificationOptions getDefaultOptions() {
        String json = preferences.getString(KEY_DEFAULT_OPTIONS, null);
        if (json == null) {
            return null;
        }
        try {
            return new ToastNotificationOptions(new JSONObject(json));
        } catch (JSONException e) {
            // A malformed string is not cleared, so every later read logs again and returns null.
            PushLog.e(TAG, "Failed to read the default options", e);
            return null;
        }
    }

    /**
     * Null removes the options.
     */
    void setDefaultOptions(ToastNotificationOptions options) {
        try {
            // Putting null under the key removes the entry, so a later getDefaultOptions returns
            // null.
            preferences.edit().putString(KEY_DEFAULT_OPTIONS,
                    options == null ? null : options.toJSONObject().toString()).apply();
        } catch (JSONException e) {
            // When conversion fails nothing is written, and the previously stored options stay.
            PushLog.e(TAG, "Failed to store the default options", e);
        }
    }
}

/*
 * Stand-in for the push provider's client library (the code's "FCM" type), which cannot be had
 * here. It gives this app install a token, kept until it is deleted, and delivers a data message
 * the way the provider's client does: to the app's own component for ACTION_MESSAGE, within the
 * app, with the data as strings.
 */
package com.pridalio.stubs.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;

public final class FcmProvider {
    public static final String ACTION_MESSAGE = "com.pridalio.stubs.push.MESSAGE";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_FROM = "from";

    private static final String PREFERENCES_NAME = "com.pridalio.stubs.push.FcmProvider";
    private static final String KEY_TOKEN = "token";

    private FcmProvider() {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            preferences.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Drops the token, so that the next request gives a new one (as the provider does when it
     * refreshes a token).
     */
    public static synchronized void deleteToken(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
    }

    public static void deliver(Context context, Map<String, String> data, String from) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        context.sendBroadcast(new Intent(ACTION_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_DATA, bundle)
                .putExtra(EXTRA_FROM, from));
    }
}

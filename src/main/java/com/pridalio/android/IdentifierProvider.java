/*
 * Supplies three identifiers from one shared instance. The device id is Android's ANDROID_ID, read
 * from secure settings on each call. The setup id is created once and stored in private shared
 * preferences, so it survives restarts. The launch id is made when the class loads and is held for
 * the life of the process.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The identifiers sent with usage logs: the device's id, an id kept from the app's install, and
 * an id for this launch of the process.
 */
public class IdentifierProvider {

    private static final String PREFERENCES_NAME = "com.pridalio.Identifier.Preferences";
    private static final String SETUP_ID_KEY = "setup.id";

    private static final IdentifierProvider instance = new IdentifierProvider();

    private final String launchedId = UUID.randomUUID().toString();

    public static IdentifierProvider getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different id. apply()
     * writes to disk later, but a following read sees the value at once.
     */
    public synchronized String getSetupId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String setupId = preferences.getString(SETUP_ID_KEY, null);
        if (setupId == null) {
            setupId = UUID.randomUUID().toString();
            preferences.edit().putString(SETUP_ID_KEY, setupId).apply();
        }
        return setupId;
    }

    public String getLaunchedId() {
        return launchedId;
    }
}

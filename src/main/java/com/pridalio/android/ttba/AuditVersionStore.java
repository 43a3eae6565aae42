/*
 * Persists, for each SDK name, the app version code and version name last recorded, in a
 * SecurePreferences file named by PREFERENCES_NAME. Each SDK gets its own pair of keys, made by
 * appending its name to a prefix; for example, "iap-google" gives "app.version.code.iap-google"
 * and "app.version.name.iap-google".
 */
package com.pridalio.android.ttba;

import android.content.Context;

import com.pridalio.android.util.SecurePreferences;

class AuditVersionStore {
    private static final String PREFERENCES_NAME = "com.pridalio.Audit.Preferences";

    private static final String CODE_KEY_PREFIX = "app.version.code.";
    private static final String NAME_KEY_PREFIX = "app.version.name.";

    private final SecurePreferences preferences;

    AuditVersionStore(Context context) {
        this.preferences = new SecurePreferences(context, PREFERENCES_NAME);
    }

    private String codeKey(String sdkName) {
        return CODE_KEY_PREFIX + sdkName;
    }

    private String nameKey(String sdkName) {
        return NAME_KEY_PREFIX + sdkName;
    }

    /**
     * Returns 0 when nothing is stored yet, so a first run compares the current code against 0.
     */
    int getVersionCode(String sdkName) {
        String key = codeKey(sdkName);
        return preferences.getInt(key, 0);
    }

    void setVersionCode(String sdkName, int value) {
        String key = codeKey(sdkName);
        preferences.putInt(key, value);
    }

    void setVersionName(String sdkName, String value) {
        String key = nameKey(sdkName);
        preferences.putString(key, value);
    }

    /**
     * Returns null when no name has been stored for this SDK.
     */
    String getVersionName(String sdkName) {
        String key = nameKey(sdkName);
        return preferences.getString(key, null);
    }
}

/*
 * Stores push settings in two kinds of key-value stores: one base store shared by all providers,
 * and one store per provider type. The provider stores are created lazily and cached by provider
 * name. The app key, user id, country, language, device id, service zone and tenant go in the base
 * store. The token and agreement go in the store for their provider. Agreement and tenant are
 * saved as small JSON strings and read back into builder-made objects. On first creation the
 * singleton copies an older "FCM" token, agreement, country and language out of legacy shared
 * preferences when no current token exists.
 */
package com.pridalio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushPreferences {


    /**
     * Name of the base store; each provider store's name adds the separator and the provider type
     * to it.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.PushCore.Preferences";
    private static final String PREFERENCES_NAME_SEPARATOR = ".";

    /**
     * Name of the stored token. The legacy preferences are read with the same key in {@link #migrateFromLegacy}.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user-id";
    private static final String KEY_APP_KEY = "app-key";
    private static final String KEY_SERVICE_ZONE = "service-zone";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_DEVICE_ID = "did";
    private static final String KEY_ALLOW_NOTIFICATIONS = "allow-notifications";
    private static final String KEY_ALLOW_ADVERTISEMENTS = "allow-advertisements";
    private static final String KEY_ALLOW_NIGHT_ADVERTISEMENTS = "allow-night-advertisements";
    private static final String KEY_TENANT_ID = "tenant-id";
    private static final String KEY_TENANT_USER_ID = "tenant-user-id";
    private static final String TAG = PushPreferences.class.getSimpleName();

    /**
     * Created once by getPreferences; every caller shares its stores and provider cache.
     */
    private static PushPreferences instance;

    /**
     * Base store for settings that don't depend on the provider type.
     */
    private SecurePreferences preferences;

    /**
     * Map of cached preferences per provider.
     */
    private Map<String, SecurePreferences> preferencesByProvider;

    /**
     * @param context Application context.
     * @return {@link PushPreferences} instance.
     */
    public static synchronized PushPreferences getPreferences(Context context) {
        // The lock on getPreferences makes concurrent first calls build only one instance, so
        // migration runs at most once per process. Later calls ignore their context argument.
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    private PushPreferences(Context context) {
        preferences = new SecurePreferences(context, getBasePreferencesName());
        // The cache must exist before migrateFromLegacy runs, because migration reads and writes
        // the provider store through getSecurePreferences.
        preferencesByProvider = new HashMap<>();
        migrateFromLegacy(context, "FCM");
    }

    private SecurePreferences getSecurePreferences(Context context, String providerType) {
        // Builds a provider's store on first request; later calls for the same type return that
        // cached object.
        if (!preferencesByProvider.containsKey(providerType)) {
            preferencesByProvider.put(providerType, new SecurePreferences(context, getPreferencesName(providerType)));
        }
        return preferencesByProvider.get(providerType);
    }

    private String getBasePreferencesName() {
        return PREFERENCES_NAME;
    }

    private String getPreferencesName(String providerType) {
        // For example, "FCM" gives "com.pridalio.PushCore.Preferences.FCM".
        return getBasePreferencesName() + PREFERENCES_NAME_SEPARATOR + providerType;
    }

    private void migrateFromLegacy(Context context, String providerType) {
        // A current token means migration already ran or a fresh token was saved, so the legacy
        // data is left untouched and not copied over it.
        if (!TextUtil.isEmpty(getToken(context, providerType))) {
            return;
        }

        SharedPreferences old = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String oldAppKey = old.getString("appKey", null);
        String oldUserId = old.getString("uid", null);

        // Both the old app key and user id are needed to build the legacy store's name, so without
        // either there is nothing to find.
        if (TextUtil.isEmpty(oldAppKey) || TextUtil.isEmpty(oldUserId)) {
            return;
        }

        // The provider name "FCM" is looked up under the legacy name "GCM". For example, app key
        // "abc" and uid "u1" give "toast.pushsdk.abc.u1@GCM".
        String legacyPrefKey = String.format("toast.pushsdk.%s.%s@%s", oldAppKey, oldUserId,
                ("FCM".equals(providerType)) ? "GCM" : providerType);
        SharedPreferences legacy = context.getSharedPreferences(legacyPrefKey, Context.MODE_PRIVATE);

        String oldToken = legacy.getString(KEY_TOKEN, null);
        // Without an old token there is nothing worth moving, and the country, language and
        // agreement are skipped as well.
        if (TextUtil.isEmpty(oldToken)) {
            return;
        }

        // The token is written first, so once it is stored the check at the top ends any later
        // migration call.
        putToken(context, providerType, oldToken);

        String oldCountry = legacy.getString(KEY_COUNTRY, null);
        if (oldCountry != null) {
            // Country and language go to the base store, not the provider store, even though they
            // are read from the provider's legacy file.
            putCountry(oldCountry);
        }

        String oldLanguage = legacy.getString(KEY_LANGUAGE, null);
        if (oldLanguage != null) {
            putLanguage(oldLanguage);
        }

        // Each missing legacy flag counts as false, so a partial legacy file still yields a full
        // agreement.
        ToastPushAgreement agreement = ToastPushAgreement
                .newBuilder(legacy.getBoolean("isNotificationAgreement", false))
                .setAllowAdvertisements(legacy.getBoolean("isAdAgreement", false))
                .setAllowNightAdvertisements(legacy.getBoolean("isNightAdAgreement", false))
                .build();

        putAgreement(context, providerType, agreement);

        // Empties the legacy provider store only after all its values are copied. The old
        // "toast.pushsdk" entries with the app key and uid are kept.
        legacy.edit().clear().apply();
    }

    public ToastPushAgreement getAgreement(Context context, String providerType) {
        boolean allowNotifications = false;
        boolean allowAdvertisements = false;
        boolean allowNightAdvertisements = false;

        SecurePreferences preferences = getSecurePreferences(context, providerType);
        String str = preferences.getString(KEY_AGREEMENT, null);
        // Returns null, not an all-false agreement, when nothing was saved, so callers can tell
        // "never set" from "all refused".
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {

            try {
                JSONObject src = new JSONObject(str);
                // getBoolean throws JSONException when a key is missing or isn't a boolean, so a
                // partial JSON string also gives null.
                allowNotifications = src.getBoolean(KEY_ALLOW_NOTIFICATIONS);
                allowAdvertisements = src.getBoolean(KEY_ALLOW_ADVERTISEMENTS);
                allowNightAdvertisements = src.getBoolean(KEY_ALLOW_NIGHT_ADVERTISEMENTS);

                return ToastPushAgreement.newBuilder(allowNotifications)
                        .setAllowAdvertisements(allowAdvertisements)
                        .setAllowNightAdvertisements(allowNightAdvertisements)
                        .build();
            } catch (JSONException e) {
                PushLog.e(TAG, "fail to get agreements from preferences", e);
                return null;
            }
        }
    }

    public String getAppKey() {
        return preferences.getString(KEY_APP_KEY, null);
    }

    public String getCountry() {
        return preferences.getString(KEY_COUNTRY, null);
    }

    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, null);
    }

    public ServiceZone getServiceZone() {
        String str = preferences.getString(KEY_SERVICE_ZONE, null);
        // putServiceZone stores the enum's name(), so this reads back that same name.
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            return ServiceZone.toServiceZone(str, ServiceZone.REAL);
        }
    }

    public ToastPushTenant getTenant() {
        String str = preferences.getString(KEY_TENANT, null);
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            try {
                JSONObject src = new JSONObject(str);
                // getString throws JSONException when either key is missing, and the catch below
                // then returns null.
                String id = src.getString(KEY_TENANT_ID);
                String userId = src.getString(KEY_TENANT_USER_ID);
                return new ToastPushTenant.Builder(id).setUserId(userId).build();
            } catch (JSONException e) {
                PushLog.e(TAG, "fail to get tenant from preferences", e);
                return null;
            }
        }
    }

    public String getToken(Context context, String providerType) {
        return getSecurePreferences(context, providerType).getString(KEY_TOKEN, null);
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    /**
     * agreement must not be null, because its accessors are called before any check.
     */
    public void putAgreement(Context context, String providerType, ToastPushAgreement agreement) {
        boolean allowNotifications = agreement.allowNotifications();
        boolean allowAdvertisements = agreement.allowAdvertisements();
        boolean allowNightAdvertisements = agreement.allowNightAdvertisements();

        JSONObject dest;
        try {
            // The JSON keys must match those read back in getAgreement.
            dest = new JSONObject()
                    .put(KEY_ALLOW_NOTIFICATIONS, allowNotifications)
                    .put(KEY_ALLOW_ADVERTISEMENTS, allowAdvertisements)
                    .put(KEY_ALLOW_NIGHT_ADVERTISEMENTS, allowNightAdvertisements);
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            // Nothing is written when building the JSON fails, so any agreement already stored
            // stays in place.
            return;
        }

        getSecurePreferences(context, providerType).putString(KEY_AGREEMENT, dest.toString());
    }

    public void putAppKey(String appKey) {
        preferences.putString(KEY_APP_KEY, appKey);
    }

    public void putCountry(String country) {
        preferences.putString(KEY_COUNTRY, country);
    }

    public void putDeviceId(String deviceId) {
        preferences.putString(KEY_DEVICE_ID, deviceId);
    }

    public void putLanguage(String language) {
        preferences.putString(KEY_LANGUAGE, language);
    }

    public void putServiceZone(ServiceZone zone) {
        preferences.putString(KEY_SERVICE_ZONE, zone.name());
    }

    public void putTenant(ToastPushTenant tenant) {
        if (tenant == null) {
            // Passing null deletes the saved tenant, so getTenant then returns null.
            preferences.remove(KEY_TENANT);
        } else {
            try {
                JSONObject dest = new JSONObject()
                        .put(KEY_TENANT_ID, tenant.getId())
                        .put(KEY_TENANT_USER_ID, tenant.getUserId());
                preferences.putString(KEY_TENANT, dest.toString());
            } catch (JSONException e) {
                PushLog.e(TAG, "fail to put tenant to preferences", e);
            }
        }
    }

    public void putToken(Context context, String providerType, String token) {
        SecurePreferences preferences = getSecurePreferences(context, providerType);
        // A null token removes the entry, so getToken returns null and the next migration check
        // sees an empty token.
        if (token == null) {
            preferences.remove(KEY_TOKEN);
        } else {
            preferences.putString(KEY_TOKEN, token);
        }
    }

    public void putUserId(String userId) {
        // Null clears the stored user id instead of writing a null value.
        if (userId == null) {
            preferences.remove(KEY_USER_ID);
        } else {
            preferences.putString(KEY_USER_ID, userId);
        }
    }
}

/*
 * Keeps one push setup per app key in a class-level map. newInstance validates the push type and
 * configuration, refuses to replace an entry flagged as default, and stores the new instance under
 * the configuration's app key. Each instance binds the application context, a PushService made for
 * its push type, and PushPreferences. Its token and tag operations wrap the instance in a flow
 * object and execute it. It also holds the tenant and user id that ToastPush sets and reads. Map
 * access uses the class lock, but tenant, userId and defaultInstance are plain fields.
 */
package com.pridalio.android.push;

import android.content.Context;

import com.pridalio.android.push.flow.QueryTokenInfoFlow;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.flow.UnregisterTokenFlow;
import com.pridalio.android.push.flow.UserTagFlow;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ToastPushInstance {
    private static final String TAG = ToastPushInstance.class.getSimpleName();
    /**
     * Keyed by app key. Entries are only added or replaced here, never removed, and each access
     * holds the ToastPushInstance class lock.
     */
    private static final Map<String, ToastPushInstance> instances = new HashMap<>();

    private final Context context;
    private final PushService service;
    private final PushPreferences preferences;
    private final ToastPushConfiguration configuration;
    private ToastPushTenant tenant;
    private String userId;
    /**
     * newInstance refuses to replace an entry with this flag set, so ToastPush clears it on its
     * previous instance before creating a new one.
     */
    private boolean defaultInstance;

    private ToastPushInstance(String pushType, ToastPushConfiguration configuration) {
        Context context = configuration.getContext();
        // The application context is preferred so that an instance kept in the static map does not
        // hold a shorter-lived context.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        this.context = context;
        this.preferences = PushPreferences.getPreferences(this.context);
        // The service fixes the push type that getPushType, getLatestToken, getLatestAgreement and
        // the token cleanup in unregisterToken use as the key for stored values.
        this.service = PushServiceFactory.create(this.context, pushType);
        this.configuration = configuration;
    }

    public static synchronized ToastPushInstance getInstance(String appKey) {
        return instances.get(appKey);
    }

    public static boolean hasInstance(String appKey) {
        synchronized (ToastPushInstance.class) {
            return instances.containsKey(appKey);
        }
    }

    public static ToastPushInstance newInstance(String pushType, ToastPushConfiguration configuration) {
        synchronized (ToastPushInstance.class) {
            // Validation runs before the map is touched, so bad input throws IllegalStateException
            // and leaves existing entries as they were.
            validatePushType(pushType);
            validateConfiguration(configuration);

            String key = configuration.getAppKey();
            // Trace: the first call with key "A" stores an instance, and ToastPush flags it as
            // default. A later call with "A" throws while that flag is set. Once the flag is
            // cleared, the new instance replaces the old one with only this warning.
            if (instances.containsKey(key)) {
                PushLog.w(TAG, "ToastPushInstance of the same AppKey already exists!");
                ToastPushInstance instance = instances.get(key);
                if (instance != null && instance.isDefaultInstance()) {
                    throw new IllegalStateException(
                            "Default ToastPushInstance cannot be reinitialized. " +
                                    "Please use \"ToastPush#initialize\""
                    );
                }
            }

            ToastPushInstance instance = new ToastPushInstance(pushType, configuration);
            instances.put(key, instance);
            return instance;
        }
    }

    private static void validateConfiguration(ToastPushConfiguration configuration) {
        // Only the app key, country and language are checked. If any is empty, the error is logged
        // and then thrown.
        if (TextUtil.isEmpty(configuration.getAppKey())
                || TextUtil.isEmpty(configuration.getCountry())
                || TextUtil.isEmpty(configuration.getLanguage())) {
            String errorMsg = "Invalid configuration.";
            PushLog.e(TAG, errorMsg);
            throw new IllegalStateException(errorMsg);
        }
    }

    private static void validatePushType(String pushType) {
        // Only "FCM" is accepted. pushType must be non-null because equals is called on it.
        if (!pushType.equals("FCM")) {
            throw new IllegalStateException("Invalid push type.");
        }
    }

    public void addUserTag(Set<String> tag, UserTagCallback callback) {
        UserTagFlow flow = new UserTagFlow(context, this, "ADD", tag, callback);
        flow.execute();
    }

    public ToastPushConfiguration getConfiguration() {
        return configuration;
    }

    public ToastPushAgreement getLatestAgreement() {
        return preferences.getAgreement(context, service.getPushType());
    }

    public String getLatestToken() {
        return preferences.getToken(context, service.getPushType());
    }

    public String getPushType() {
        return service.getPushType();
    }

    public PushService getService() {
        return service;
    }

    public ToastPushTenant getTenant() {
        return tenant;
    }

    public String getUserId() {
        return userId;
    }

    public void getUserTag(UserTagCallback callback) {
        // GET and REMOVE_ALL pass a null tag set. ADD, SET and REMOVE pass the caller's set
        // through.
        UserTagFlow flow = new UserTagFlow(context, this, "GET", null, callback);
        flow.execute();
    }

    public boolean isDefaultInstance() {
        return defaultInstance;
    }

    public void queryTokenInfo(Context context, QueryTokenInfoCallback callback) {
        // The caller's context is passed to the flow rather than the stored application context.
        new QueryTokenInfoFlow(context, this, callback).execute();
    }

    public void registerToken(Context context, ToastPushAgreement agreement, RegisterTokenCallback callback) {
        new RegisterTokenFlow(context, this, agreement, callback).execute();
    }

    public void removeAllUserTag(UserTagCallback callback) {
        UserTagFlow flow = new UserTagFlow(context, this, "REMOVE_ALL", null, callback);
        flow.execute();
    }

    public void removeUserTag(Set<String> tag, UserTagCallback callback) {
        UserTagFlow flow = new UserTagFlow(context, this, "REMOVE", tag, callback);
        flow.execute();
    }

    public void setTenant(ToastPushTenant tenant) {
        // The tenant is kept in memory for ToastPush's checks and also handed to preferences.
        this.tenant = tenant;
        preferences.putTenant(tenant);
    }

    public void setUserId(String userId) {
        // Held only in memory. ToastPush refreshes it from ToastSdk before each operation.
        this.userId = userId;
    }

    public void setUserTag(Set<String> tag, UserTagCallback callback) {
        UserTagFlow flow = new UserTagFlow(context, this, "SET", tag, callback);
        flow.execute();
    }

    /* package */
    void setDefaultInstance(boolean defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public void unregisterToken(final Context context, final UnregisterTokenCallback callback) {
        new UnregisterTokenFlow(context, this, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(PushResult result, String token) {
                // The stored token for this push type is cleared only on success, and before the
                // caller's callback runs, so getLatestToken already returns the cleared value
                // inside that callback. Failures keep the token.
                if (result.isSuccess()) {
                    preferences.putToken(context, getPushType(), null);
                }
                callback.onUnregister(result, token);
            }
        }).execute();
    }
}

/*
 * Immutable settings passed to ToastIap.initialize: an Android Context, app key, store code and
 * service zone. The nested Builder gathers the values, defaults the zone to ServiceZone.REAL and
 * checks them all in build before creating the instance. toJsonObject feeds the JSON string forms
 * and toString, and leaves the Context out.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastIapConfiguration {
    public static class Builder {
        private final Context context;

        private String appKey;
        private String storeCode;
        private ServiceZone serviceZone;

        /**
         * Setting REAL here means setServiceZone is needed only for another zone; passing null to
         * it replaces the default, and build checks for that.
         */
        private Builder(Context context) {
            this.context = context;
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * The checks run in the order context, app key, store code, zone, and they happen on each
         * build rather than in the setters.
         */
        public ToastIapConfiguration build() {
            Validate.notNull(context, "Context cannot be null or empty.");
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new ToastIapConfiguration(context, appKey, storeCode, serviceZone);
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }
    }

    /**
     * JSON keys for toJsonObject; the Context has no key.
     */
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_SERVICE_ZONE = "serviceZone";

    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;

    private ToastIapConfiguration(Context context,
                                  String appKey,
                                  String storeCode,
                                  ServiceZone serviceZone) {
        this.context = context;
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public String getAppKey() {
        return appKey;
    }

    public Context getContext() {
        return context;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * putOpt leaves out null values, but build checks appKey and storeCode, so both are expected
     * to be present. serviceZone is written by its enum name, which relies on build's non-null
     * check for it.
     */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_APP_KEY, appKey)
                .putOpt(KEY_STORE_CODE, storeCode)
                .putOpt(KEY_SERVICE_ZONE, serviceZone.name());
    }

    /**
     * Indents by two spaces; returns null after printing the stack trace if a JSONException
     * occurs.
     */
    public String toJsonPrettyString() {
        String str = null;

        try {
            JSONObject object = toJsonObject();
            str = object.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Compact form, with the same null result on failure.
     */
    public String toJsonString() {
        String str = null;

        try {
            JSONObject object = toJsonObject();
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Prefixes the pretty JSON, so a failed serialization shows as a trailing "null";
     * ToastIap.initialize logs this text at debug level.
     */
    @Override
    public String toString() {
        return "ToastIapConfiguration: " + toJsonPrettyString();
    }
}

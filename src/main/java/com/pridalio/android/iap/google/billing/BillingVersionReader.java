package com.pridalio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;

/**
 * Reads the billing library's version code from its build settings class, which sits beside the
 * library's "api" package. A library without that class gives ClassNotFoundException.
 */
class BillingVersionReader {

    static int read(BillingClient client) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        String apiPackage = client.getClass().getPackage().getName();
        Class<?> buildConfig = Class.forName(apiPackage.substring(0, apiPackage.lastIndexOf('.')) + ".BuildConfig");
        return buildConfig.getField("VERSION_CODE").getInt(null);
    }
}

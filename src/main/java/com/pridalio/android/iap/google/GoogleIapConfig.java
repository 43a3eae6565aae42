package com.pridalio.android.iap.google;

import android.content.Context;

import com.pridalio.android.ServiceZone;

/**
 * The settings of one Google client, read from it when asked, so the billing API version is the
 * one of the last connection.
 */
public class GoogleIapConfig {
    private final GoogleIapClient client;

    public GoogleIapConfig(GoogleIapClient client) {
        this.client = client;
    }

    public Context getContext() {
        return client.getContext();
    }

    public String getAppKey() {
        return client.getAppKey();
    }

    public ServiceZone getServiceZone() {
        return client.getServiceZone();
    }

    public String getStoreCode() {
        return client.getStoreCode();
    }

    public int getApiVersion() {
        return client.getApiVersion();
    }
}

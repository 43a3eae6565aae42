/*
 * Immutable settings object made only through newBuilder(context) and Builder.build. build copies
 * the builder's current fields once, so later setter calls do not change a configuration already
 * built. No value is checked here, so an unset app key, store code or listener stays null.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;

/**
 * Settings for IapServices.newService. The service's own builder checks the values.
 */
public class IapConfiguration {

    public static class Builder {
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * Defaults to REAL when setServiceZone is never called. Passing null replaces the default
         * with null.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        /**
         * Private, so newBuilder is the only entry point. The context is fixed here and has no
         * setter.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setPurchasesUpdatedListener(IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Each call makes a new configuration from the current values. One builder can therefore
         * produce several configurations that differ by the setter calls made in between.
         */
        public IapConfiguration build() {
            return new IapConfiguration(this);
        }
    }

    private final Context context;
    private final String appKey;
    private final String storeCode;
    private final ServiceZone serviceZone;
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    private IapConfiguration(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.serviceZone = builder.serviceZone;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }
}

// Stand-in for the store's billing library (see BillingClient): only the members this SDK calls.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    private BillingFlowParams(Builder builder) {
        this.skuDetails = builder.skuDetails;
        this.obfuscatedAccountId = builder.obfuscatedAccountId;
        this.obfuscatedProfileId = builder.obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** This stand-in has no subscription replacement, so there is never an old SKU. */
    public String getOldSku() {
        return null;
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * This build accepts a Builder with no SkuDetails set, while the billing library's build
         * throws IllegalArgumentException when no product details were given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}

/*
 * Carries the parameters of one purchase flow, built through a Builder whose build call validates
 * them. Only the product id is required. The developer payload may stay null, and the extras map
 * starts empty and fills through putExtra.
 */
package com.pridalio.android.iap;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * What to buy. The extras go with the reservation to the IAP server, which keeps them with the
 * purchase (IapPurchase.getExtra).
 */
public class IapPurchaseFlowParams {
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    private IapPurchaseFlowParams(Builder builder) {
        // Checked at build time rather than in the setter, so the Builder can be filled in any
        // order; a missing or empty id makes build throw whatever Validate throws.
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        this.extras = builder.extras;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "IapPurchaseFlowParams(" + productId + ", " + developerPayload + ", " + extras + ")";
    }

    public static class Builder {
        private String productId;
        private String developerPayload;
        /**
         * Starts empty, so getExtras gives an empty map rather than null when no extra was put.
         */
        private final Map<String, String> extras = new HashMap<>();

        private Builder() {
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder putExtra(String key, String value) {
            // A repeated key keeps the last value put.
            extras.put(key, value);
            return this;
        }

        public IapPurchaseFlowParams build() {
            return new IapPurchaseFlowParams(this);
        }
    }
}

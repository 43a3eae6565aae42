/*
 * Holds one subscription's record as an immutable value. A caller gets a Builder from
 * newBuilder(), sets any fields in any order through chained setters, and build() copies them into
 * a new SubscriptionStatus whose getters only read. A field the caller never sets stays null, or 0
 * for the price, the two times and the status code. One Builder can build several objects, and
 * each is a snapshot of the builder at that moment, because the private constructor copies every
 * field.
 */
package app.iap.toastgb.adapter.base;

/**
 * A subscription and its status: the status code (IapSubscriptionStatus.StatusCode values) and the
 * status name as the IAP server gave it.
 */
public class SubscriptionStatus {
    private final String storeCode;
    private final String paymentId;
    private final String originalPaymentId;
    private final String paymentSequence;
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final String userId;
    /**
     * A float, so an amount such as 0.99 is held only approximately; the currency is kept apart in
     * priceCurrencyCode.
     */
    private final float price;
    private final String priceCurrencyCode;
    private final String accessToken;
    private final String purchaseType;
    /**
     * Stays 0 when the builder never set it, as expiryTime does too.
     */
    private final long purchaseTime;
    private final long expiryTime;
    private final String developerPayload;
    /**
     * Stays 0 when the builder never set it.
     */
    private final int statusCode;
    private final String statusDescription;
    private final String gamebasePayload;

    /**
     * Copies each builder field at build time, so builder setter calls made afterwards do not
     * reach this object.
     */
    private SubscriptionStatus(Builder builder) {
        storeCode = builder.storeCode;
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        paymentSequence = builder.paymentSequence;
        productId = builder.productId;
        productSeq = builder.productSeq;
        productType = builder.productType;
        userId = builder.userId;
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        accessToken = builder.accessToken;
        purchaseType = builder.purchaseType;
        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
        developerPayload = builder.developerPayload;
        statusCode = builder.statusCode;
        statusDescription = builder.statusDescription;
        gamebasePayload = builder.gamebasePayload;
    }

    /**
     * Each call returns a fresh builder with every field unset, so separate builds share no state.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getProductType() {
        return productType;
    }

    public String getUserId() {
        return userId;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    @Override
    public String toString() {
        // Prints only the product id, payment sequence, status code and description, never the
        // token or payloads; e.g. productId "gold", sequence "42", code 1 and description "d" give
        // "SubscriptionStatus(gold, 42, 1 d)", and a null field prints as "null".
        return "SubscriptionStatus(" + productId + ", " + paymentSequence + ", " + statusCode + " " + statusDescription + ")";
    }

    /**
     * Mutable and unsynchronized; each setter overwrites its value and returns this same builder,
     * so calls chain and the last value set wins.
     */
    public static class Builder {
        private String storeCode;
        private String paymentId;
        private String originalPaymentId;
        private String paymentSequence;
        private String productId;
        private String productSeq;
        private String productType;
        private String userId;
        private float price;
        private String priceCurrencyCode;
        private String accessToken;
        private String purchaseType;
        private long purchaseTime;
        private long expiryTime;
        private String developerPayload;
        private int statusCode;
        private String statusDescription;
        private String gamebasePayload;

        /**
         * Private, so newBuilder() is the only way to get one.
         */
        private Builder() {
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSeq(String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setStatusDescription(String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }

        public Builder setGamebasePayload(String gamebasePayload) {
            this.gamebasePayload = gamebasePayload;
            return this;
        }

        /**
         * May be called more than once; each call gives a separate object built from the values at
         * that moment.
         */
        public SubscriptionStatus build() {
            return new SubscriptionStatus(this);
        }
    }
}

/*
 * An immutable product record. A Builder collects values through chained setters, and build copies
 * each one into final fields that the getters read back. Fields never set keep Java defaults: null
 * for strings, false for active, and 0 for price and micros. Two price forms sit side by side, a
 * float price and a long micro amount, and nothing here keeps them consistent with each other.
 */
package com.pridalio.android.toastgb.iap;

/**
 * <p>
 * 스토어에 등록된 상품 정보를 저장하기 위한 클래스이다. 가격과 현지화된 정보는 스토어에서 조회된 상품에만 있다.
 * </p>
 */
public class ToastGbIapProduct {
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final String productName;
    private final String productDescription;
    /**
     * Stays false when the Builder never sets it.
     */
    private final boolean active;
    /**
     * A float holds about seven significant digits, so an amount such as 12345678.9 is stored as
     * 12345679; the long amount keeps every digit.
     */
    private final float price;
    /**
     * Set independently of price, so a product may carry one without the other.
     */
    private final long priceAmountMicros;
    private final String currency;
    /**
     * toString prints this field, so a product without it shows "null" in its place.
     */
    private final String localizedPrice;
    private final String localizedTitle;
    private final String localizedDescription;
    /**
     * Both periods are kept as plain strings; nothing here parses or checks their format.
     */
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    /**
     * Each Builder value is copied once, so later setter calls on the same Builder don't reach a
     * product already built, and one Builder can produce several variants.
     */
    private ToastGbIapProduct(Builder builder) {
        productId = builder.productId;
        productSeq = builder.productSeq;
        productType = builder.productType;
        productName = builder.productName;
        productDescription = builder.productDescription;
        active = builder.active;
        price = builder.price;
        priceAmountMicros = builder.priceAmountMicros;
        currency = builder.currency;
        localizedPrice = builder.localizedPrice;
        localizedTitle = builder.localizedTitle;
        localizedDescription = builder.localizedDescription;
        subscriptionPeriod = builder.subscriptionPeriod;
        freeTrialPeriod = builder.freeTrialPeriod;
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

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public boolean isActive() {
        return active;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    @Override
    public String toString() {
        // Concatenation prints unset fields as "null". A product built with only the id p1 gives
        // ToastGbIapProduct(p1, null, seq null, null).
        return "ToastGbIapProduct(" + productId + ", " + productType + ", seq " + productSeq + ", " + localizedPrice + ")";
    }

    /**
     * Setters write plain fields without synchronization and return this for chaining.
     */
    public static class Builder {
        private String productId;
        private String productSeq;
        private String productType;
        private String productName;
        private String productDescription;
        private boolean active;
        private float price;
        private long priceAmountMicros;
        private String currency;
        private String localizedPrice;
        private String localizedTitle;
        private String localizedDescription;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        /**
         * Each setter overwrites any earlier value, so the last call wins.
         */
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

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductDescription(String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setLocalizedPrice(String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setLocalizedTitle(String localizedTitle) {
            this.localizedTitle = localizedTitle;
            return this;
        }

        public Builder setLocalizedDescription(String localizedDescription) {
            this.localizedDescription = localizedDescription;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * No field is required, so build succeeds even when nothing was set, and every call
         * returns a new product.
         */
        public ToastGbIapProduct build() {
            return new ToastGbIapProduct(this);
        }
    }
}

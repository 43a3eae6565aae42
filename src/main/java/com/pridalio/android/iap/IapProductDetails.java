/*
 * Joins a registered product with the store's pricing and localized text into one immutable value.
 * A Builder is seeded from an IapProduct by copying its id, title and description, which the
 * caller may overwrite with the store's values. The caller then sets the price fields, and build
 * hands everything to the private constructor. Sequence, type and activation are read from the
 * original product when build runs.
 */
package com.pridalio.android.iap;

/**
 * A registered product with the store's details: localized title, description and price.
 */
public class IapProductDetails extends IapProduct {
    /**
     * Price fields stay at 0 or null unless the builder set them; nothing here derives one price
     * field from another.
     */
    private final float price;
    /**
     * By the store's convention, micros are millionths of the currency unit: 1990000 is 1.99.
     */
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    private IapProductDetails(Builder builder) {
        // The id passed up is the builder's, which differs from builder.product's id once
        // setProductId has been called.
        super(builder.productId, builder.product.getProductSequence(), builder.product.getProductType(),
                builder.productTitle, builder.productDescription, builder.product.isActivated());
        this.price = builder.price;
        this.priceAmountMicros = builder.priceAmountMicros;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.localizedPrice = builder.localizedPrice;
        this.subscriptionPeriod = builder.subscriptionPeriod;
        this.freeTrialPeriod = builder.freeTrialPeriod;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    /**
     * Starts from the registered product; sequence, type and activation stay the product's.
     */
    public static class Builder {
        private final IapProduct product;
        private String productId;
        private String productTitle;
        private String productDescription;
        private float price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        /**
         * A product built from server details starts with a null description, so
         * setProductDescription is how the store's text gets in.
         */
        public Builder(IapProduct product) {
            this.product = product;
            this.productId = product.getProductId();
            this.productTitle = product.getProductTitle();
            this.productDescription = product.getProductDescription();
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductTitle(String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder setProductDescription(String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        /**
         * Stored as given; setting it does not fill in priceAmountMicros or localizedPrice, so
         * callers set each field they need.
         */
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setLocalizedPrice(String localizedPrice) {
            this.localizedPrice = localizedPrice;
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
         * Each call makes a new instance from the builder's current values, so the builder can be
         * reused after a setter changes one field.
         */
        public IapProductDetails build() {
            return new IapProductDetails(this);
        }
    }
}

/*
 * Holds the optional IAP objects attached to one log entry. These are a product, an IapPurchase, a
 * billing-library Purchase, a reservation, a bare product id, and lists of products, purchases,
 * product details and subscription statuses. The private constructor leaves builder() as the way
 * to get one. It hands a fresh empty instance to a Builder, each setter writes straight into that
 * instance and returns the Builder for chaining, and build() returns it. IapLogger reads the
 * fields back through the getters and turns each non-null one into log extras.
 */
package com.pridalio.android.iap.google.report;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapSubscriptionStatus;

import java.util.List;

public class IapLogData {

    /**
     * Every field starts null and stays null unless its Builder setter is called.
     */
    private IapProduct product;
    private IapPurchase purchase;
    private Purchase googlePurchase;
    private IapReservation reservation;
    private List<IapProduct> products;
    private List<IapPurchase> purchases;
    private String productId;

    private List<IapProductDetails> productDetails;
    private List<IapSubscriptionStatus> subscriptionStatuses;

    private IapLogData() {

    }

    public static Builder builder() {
        return new Builder(new IapLogData());
    }

    public @Nullable String getProductId() {
        return productId;
    }

    public @Nullable IapProduct getProduct() {
        return product;
    }

    public @Nullable IapReservation getReservation() {
        return reservation;
    }

    public @Nullable IapPurchase getPurchase() {
        return purchase;
    }

    public @Nullable Purchase getGooglePurchase() {
        return googlePurchase;
    }

    public @Nullable List<IapProductDetails> getProductDetails() {
        return productDetails;
    }

    public @Nullable List<IapProduct> getProducts() {
        return products;
    }

    public @Nullable List<IapPurchase> getPurchases() {
        return purchases;
    }

    /**
     * Returns null when setSubscriptionStatuses was never called, like the other getters.
     */
    public List<IapSubscriptionStatus> getSubscriptionStatuses() {
        return subscriptionStatuses;
    }

    public static class Builder {
        /**
         * The single instance this Builder fills; it is created in builder() and never replaced.
         */
        private final IapLogData data;

        private Builder(IapLogData data) {
            this.data = data;
        }

        public Builder setGooglePurchase(Purchase purchase) {
            data.googlePurchase = purchase;
            return Builder.this;
        }

        public Builder setProduct(IapProduct product) {
            data.product = product;
            return Builder.this;
        }

        public Builder setPurchase(IapPurchase purchase) {
            data.purchase = purchase;
            return Builder.this;
        }

        public Builder setReservation(IapReservation reservation) {
            data.reservation = reservation;
            return Builder.this;
        }

        public Builder setProductId(String productId) {
            data.productId = productId;
            return Builder.this;
        }

        /**
         * Lists are kept by reference, so later changes to the caller's list show up when the data
         * is logged.
         */
        public Builder setProductDetails(List<IapProductDetails> productDetails) {
            data.productDetails = productDetails;
            return Builder.this;
        }

        /**
         * Returns the same object the setters write to, not a copy. A setter called after build()
         * therefore still changes the built object, and a second build() returns that same object.
         */
        public IapLogData build() {
            return data;
        }

        public Builder setProducts(List<IapProduct> products) {
            data.products = products;
            return Builder.this;
        }

        public Builder setPurchases(List<IapPurchase> purchases) {
            data.purchases = purchases;
            return Builder.this;
        }

        public Builder setSubscriptionStatuses(List<IapSubscriptionStatus> subscriptionStatuses) {
            data.subscriptionStatuses = subscriptionStatuses;
            return this;
        }
    }
}

/*
 * Represents a transaction not yet tied to a stored profile, carrying the account, the product and
 * the price directly. The user ID and the account token are read from the account on each call.
 * The product type, price and currency are copied in once by the builder. toJson extends the base
 * fields with the user ID and price, and toString shows them as pretty-printed JSON. Construction
 * goes only through the package-level builder, which checks the string fields first.
 */
package com.pridalio.android.iap.google.transaction;

import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreservedTransaction extends Transaction {

    private final IapAccount purchase;
    private final String productType;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    private UnreservedTransaction(
            IapAccount purchase,
            String productType,
            String productId,
            long priceAmountMicros,
            String priceCurrencyCode
    ) {
        super(productId);

        this.purchase = purchase;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "IapUnreservedTransaction: " + toPrettyJsonString();
    }

    @Override
    public String getProductType() {
        return productType;
    }

    public String getUserId() {
        return purchase.getAccountId();
    }

    @Override
    public String getObfuscatedAccountId() {
        return purchase.getObfuscatedAccountId();
    }

    /**
     * The amount is in millionths of a currency unit, so 1.99 is stored as 1990000.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * This package-private check delegates to the account, which lets other classes in this
     * package match a transaction by account ID.
     */
    boolean matchesPurchase(String accountId) {
        return purchase.isAccountId(accountId);
    }

    @Override
    public JSONObject toJson()
            throws JSONException
    {
        // Adds the user ID, price micros and currency to the base productType, productId and token
        // keys. putOpt drops a null user ID or currency, but the micros are always written,
        // including 0.
        return super.toJson()
                .putOpt("userId", getUserId())
                .putOpt("priceAmountMicros", getPriceAmountMicros())
                .putOpt("priceCurrencyCode", getPriceCurrencyCode());
    }

    /**
     * This factory is package-private and is the only path to the private constructor.
     */
    static UnreservedTransactionBuilder builder(IapAccount purchase) {
        return new UnreservedTransactionBuilder(purchase);
    }

    public static class UnreservedTransactionBuilder {

        private final IapAccount purchase;
        private String productType;
        private String productId;
        /**
         * Stays 0 if priceAmountMicros is never called.
         */
        private long priceAmountMicros;
        private String priceCurrencyCode;

        private UnreservedTransactionBuilder(IapAccount purchase) {
            this.purchase = purchase;
        }

        public UnreservedTransactionBuilder productType(String productType) {
            this.productType = productType;

            return this;
        }

        public UnreservedTransactionBuilder productId(String productId) {
            this.productId = productId;

            return this;
        }

        public UnreservedTransactionBuilder priceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;

            return this;
        }

        public UnreservedTransactionBuilder priceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;

            return this;
        }

        /**
         * The product type, product ID and currency pass through Validate.notNullOrEmpty. The
         * price is not checked, so 0 or a negative amount is accepted, and the account is not
         * checked either.
         */
        public UnreservedTransaction build() {
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            return new UnreservedTransaction(
                    purchase,
                    productType,
                    productId,
                    priceAmountMicros,
                    priceCurrencyCode
            );
        }
    }
}

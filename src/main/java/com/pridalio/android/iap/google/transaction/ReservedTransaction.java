/*
 * Represents a transaction already tied to a stored profile. The product type and order ID are
 * read from that profile on each call, while the product ID and account token come from the
 * builder. Instances are created only through the package-level builder. It passes the product ID
 * and the token through Validate.notNullOrEmpty before construction, and the profile itself is not
 * checked.
 */
package com.pridalio.android.iap.google.transaction;

import com.pridalio.android.iap.google.IapProfile;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservedTransaction extends Transaction {

    private final IapProfile purchase;
    private final String obfuscatedAccountId;

    private ReservedTransaction(
            IapProfile purchase,
            String productId,
            String obfuscatedAccountId
    ) {
        super(productId);

        this.purchase = purchase;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @Override
    public String toString() {
        return "IapReservedTransaction: " + toPrettyJsonString();
    }

    public IapProfile getPurchase() {
        return purchase;
    }

    @Override
    public String getProductType() {
        return purchase.getProductType();
    }

    /**
     * The order ID is the profile's payment sequence, and toJson writes it under the key
     * "paymentSeq".
     */
    public String getOrderId() {
        return purchase.getPaymentSequence();
    }

    @Override
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * Compares against the profile's encoded form, the same value getEncoded returns.
     */
    public boolean matchesPurchase(String encodedProfile) {
        return purchase.isEncodedEquals(encodedProfile);
    }

    public String getEncoded() {
        return purchase.getEncoded();
    }

    @Override
    public JSONObject toJson()
            throws JSONException
    {
        // Adds "paymentSeq" to the base productType, productId and token keys. If the order ID is
        // null, putOpt leaves the key out.
        return super.toJson()
                .putOpt("paymentSeq", getOrderId());
    }

    /**
     * This factory is package-private, so only classes in this package can start a builder.
     * Calling build is the only way to reach the private constructor.
     */
    static ReservedTransactionBuilder builder(IapProfile purchase) {
        return new ReservedTransactionBuilder(purchase);
    }
    public static class ReservedTransactionBuilder {

        private final IapProfile purchase;
        private String productId;
        private String obfuscatedAccountId;

        private ReservedTransactionBuilder(IapProfile purchase) {
            this.purchase = purchase;
        }

        public ReservedTransactionBuilder productId(String productId) {
            this.productId = productId;

            return this;
        }

        public ReservedTransactionBuilder obfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;

            return this;
        }

        public ReservedTransaction build() {
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(obfuscatedAccountId, "Obfuscated account ID cannot be null or empty.");
            return new ReservedTransaction(purchase, productId, obfuscatedAccountId);
        }
    }
}

package com.pridalio.android.iap.google.transaction;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Transaction {

    private final String productId;

    /**
     *
     * @param productId A payment product ID.
     */
    Transaction(String productId) {
        this.productId = productId;
    }

    /**
     * Gets a payment product type.
     * @return A payment product type.
     */
    public abstract String getProductType();

    /**
     * Gets a payment product ID.
     * @return A payment product ID.
     */
    public String getProductId() {
        return productId;
    }

    /**
     * Gets a unique token to identify a payment account.
     * @return A unique token to identify a payment account.
     */
    public abstract String getObfuscatedAccountId();

    /**
     * Returns {@code true} if a given unique token matches
     * {@linkplain #getObfuscatedAccountId()}. Otherwise, {@code false}.
     * @param obfuscatedAccountId An unique token to test.
     * @return {@code true} if {@code obfuscatedAccountId} matches
     * {@linkplain #getObfuscatedAccountId()}. Otherwise, {@code false}.
     * @see #getObfuscatedAccountId()
     */
    public boolean matchesObfuscatedAccountId(final String obfuscatedAccountId) {
        // A null argument gives false, because equals is called on this transaction's own ID.
        return getObfuscatedAccountId().equals(obfuscatedAccountId);
    }

    /**
     * Converts this transaction to {@link JSONObject}.
     * @return {@link JSONObject} converted from this transaction.
     * @throws JSONException if an error occurs during building happens.
     */
    public JSONObject toJson()
            throws JSONException
    {
        // putOpt skips null values, so a missing field is left out of the JSON rather than written
        // as null.
        return new JSONObject()
                .putOpt("productType", getProductType())
                .putOpt("productId", getProductId())
                .putOpt("obfuscatedAccountId", getObfuscatedAccountId());
    }

    /**
     * Returns null instead of throwing if the JSON cannot be built.
     */
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

    public String toPrettyJsonString() {
        try {
            // Same content as toJsonString, indented by 2 spaces.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }

}

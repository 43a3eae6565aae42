/*
 * Holds one subscription's purchase data and status as an immutable value built through the nested
 * Builder. Callers get a Builder from newBuilder, fill it through its chained setters, then call
 * build, which hands the Builder to the private constructor. The constructor runs Validate checks
 * on the required fields before copying every field over. Accessors expose the fields and turn
 * unset times into 0, while toJsonObject feeds the two JSON string forms and toString. Status
 * codes are plain ints marked with the StatusCode annotation, which IapSubscriptionStatusFactory
 * fills in from status names.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IapSubscriptionStatus {
    /**
     * Source retention means the annotation exists only for compile-time and lint checks on int
     * values; at run time the codes are ordinary ints. The values are not contiguous, and UNKNOWN
     * is what the factory assigns to any status name it does not map.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
        int ACTIVE = 0;
        int CANCELED = 3;
        int EXPIRED = 13;
        int IN_GRACE_PERIOD = 6;
        int ON_HOLD = 5;
        int PAUSED = 10;
        int REVOKED = 12;
        int UNKNOWN = 9999;
    }

    /**
     * Collects field values without checking them, so setters accept null and may be called in any
     * order or more than once, with the last call winning; the checks run only when build reaches
     * the constructor.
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
        /**
         * Boxed types here and for the two times let null mean "never set"; the setters take
         * primitives, so once a value is set it can't be put back to null.
         */
        private Float price;
        private String priceCurrencyCode;
        private String accessToken;

        private String purchaseType;
        private Long purchaseTime;
        private Long expiryTime;
        private String developerPayload;

        private String extraData;

        /**
         * Keeps its int default of 0 when setStatusCode is never called, and 0 equals
         * StatusCode.ACTIVE.
         */
        private int statusCode;
        private String statusDescription;

        private Map<String, String> extras;

        /**
         * Private so that newBuilder is the only way to obtain a builder.
         */
        private Builder() {
            // Do nothing.
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects; the required-field checks run inside this call.
         */
        public IapSubscriptionStatus build() {
            return new IapSubscriptionStatus(this);
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * The map is stored by reference and handed on as is by build, so later changes to it show
         * through getExtra.
         */
        public Builder setExtras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public Builder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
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

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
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

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

    }

    /**
     * JSON keys used by toJsonObject; extras have no key and never appear in the JSON form.
     */
    private static final String KEY_STORE_CODE = "storeCode";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_PAYMENT_SEQUENCE = "paymentSequence";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PRICE = "price";
    private static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PURCHASE_TYPE = "purchaseType";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_EXPIRY_TIME = "expiryTime";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_STATUS_DESCRIPTION = "statusDescription";
    private final String storeCode;
    private final String paymentId;
    private final String originalPaymentId;
    private final String paymentSequence;
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final String userId;
    private final Float price;
    private final String priceCurrencyCode;
    private final String accessToken;
    private final String purchaseType;
    private final Long purchaseTime;
    private final Long expiryTime;
    private final String developerPayload;
    /**
     * Meant to hold one of the StatusCode values, but nothing in this class checks the range.
     */
    private final int statusCode;
    private final String statusDescription;
    private final Map<String, String> extras;

    /**
     * Passes store code, payment sequence, product ID, product sequence, product type, user ID,
     * price, currency code, access token and status description to Validate, in that order, before
     * any field is copied. Payment ID, original payment ID, purchase type, both times, developer
     * payload and extras are not checked and are copied as given.
     */
    private IapSubscriptionStatus(Builder builder) {
        Validate.notNullOrEmpty(builder.storeCode, "Store code cannot be null.");
        Validate.notNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        Validate.notNull(builder.price, "Price cannot be null.");
        Validate.notNullOrEmpty(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.accessToken, "Access token cannot be null.");
        Validate.notNullOrEmpty(builder.statusDescription, "Subscription status description cannot be null.");

        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.statusCode = builder.statusCode;
        this.statusDescription = builder.statusDescription;
        this.extras = builder.extras;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Returns 0 when no expiry time was set, so callers can't tell "unset" apart from an explicit
     * 0.
     */
    public long getExpiryTime() {
        return expiryTime != null ? expiryTime : 0;
    }

    /**
     * Returns null both when no extras map was set and when the key is absent; the null test on
     * the map has to come before containsKey.
     */
    public String getExtra(final String key) {
        if (this.extras != null && this.extras.containsKey(key)) {
            return this.extras.get(key);
        } else {
            return null;
        }
    }

    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Builds the Google Play subscription management address for this product, with productId as
     * the sku parameter and the package name taken from the given Context.
     */
    public String getPlayStoreSubscriptionStatusUrl(Context context) {
        return "https://play.google.com/store/account/subscriptions?" +
                "sku=" + productId +
                "&package=" + context.getPackageName();
    }

    /**
     * Unboxes price; price is one of the fields the constructor passes to Validate.notNull.
     */
    public float getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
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

    /**
     * Like getExpiryTime, maps an unset purchase time to 0.
     */
    public long getPurchaseTime() {
        return purchaseTime != null ? purchaseTime : 0;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public @StatusCode
    int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * putOpt skips entries whose value is null, so unset optional fields such as paymentId,
     * purchaseTime or developerPayload are simply absent from the object. statusCode is an int and
     * is always written, and extras are not included. The declared JSONException can come from
     * org.json's check on numbers, for example a NaN or infinite price.
     */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_STORE_CODE, storeCode)

                .putOpt(KEY_PAYMENT_ID, paymentId)
                .putOpt(KEY_PAYMENT_SEQUENCE, paymentSequence)
                .putOpt(KEY_ORIGINAL_PAYMENT_ID, originalPaymentId)

                .putOpt(KEY_PRODUCT_ID, productId)
                .putOpt(KEY_PRODUCT_SEQ, productSeq)
                .putOpt(KEY_PRODUCT_TYPE, productType)

                .putOpt(KEY_USER_ID, userId)

                .putOpt(KEY_PRICE, price)
                .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)

                .putOpt(KEY_ACCESS_TOKEN, accessToken)

                .putOpt(KEY_PURCHASE_TYPE, purchaseType)
                .putOpt(KEY_PURCHASE_TIME, purchaseTime)
                .putOpt(KEY_EXPIRY_TIME, expiryTime)

                .putOpt(KEY_DEVELOPER_PAYLOAD, developerPayload)

                .putOpt(KEY_STATUS_CODE, statusCode)
                .putOpt(KEY_STATUS_DESCRIPTION, statusDescription);
    }

    /**
     * Indents by two spaces; on a JSONException it prints the stack trace and returns null, so
     * callers must allow for a null string.
     */
    public String toJsonPrettyString() {
        String str = null;

        try {
            final JSONObject object = toJsonObject();
            str = object.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Same as toJsonPrettyString but compact, with the same null result on failure.
     */
    public String toJsonString() {
        String str = null;

        try {
            final JSONObject object = toJsonObject();
            str = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Prefixes the pretty JSON; if serialization fails the text ends in "null".
     */
    @Override
    public String toString() {
        return "IapSubscriptionStatus: " + toJsonPrettyString();
    }
}

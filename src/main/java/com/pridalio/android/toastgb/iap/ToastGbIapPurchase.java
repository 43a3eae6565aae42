package com.pridalio.android.toastgb.iap;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 인앱 구매 프로세스에서 사용되는 구매 데이터가 저장되는 클래스이다.
 * </p>
 */
public class ToastGbIapPurchase {
    private final String accessToken;
    private final String developerPayload;
    private final long expiryTime;
    private final String gamebasePayload;
    private final String linkedPaymentId;
    private final String originalPaymentId;
    private final String paymentId;
    private final String paymentSequence;
    private final float price;
    private final String priceCurrencyCode;
    private final String productId;
    private final String productSequence;
    private final String productType;
    private final long purchaseTime;
    private final String purchaseType;
    private final String storeCode;
    private final String userId;

    /**
     * Every required field is checked before any field is assigned, so a rejected builder never
     * yields a partly filled purchase. Since build() calls this constructor, a missing value
     * surfaces at build() and not in the setters.
     */
    private ToastGbIapPurchase(Builder builder) {
        Validate.notNullOrEmpty(builder.storeCode, "Store Code cannot be null or empty.");
        Validate.notNullOrEmpty(builder.paymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.productSequence, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.productType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.userId, "User ID cannot be null or empty.");
        // Only null is checked here, so an empty currency code is accepted.
        Validate.notNull(builder.priceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.accessToken, "Access token cannot be null.");

        storeCode = builder.storeCode;
        productId = builder.productId;
        productSequence = builder.productSequence;
        productType = builder.productType;
        // paymentId, originalPaymentId, linkedPaymentId, purchaseType and both payloads are never
        // checked and may be null.
        paymentId = builder.paymentId;
        originalPaymentId = builder.originalPaymentId;
        linkedPaymentId = builder.linkedPaymentId;
        paymentSequence = builder.paymentSequence;
        purchaseType = builder.purchaseType;
        // price, purchaseTime and expiryTime are primitives, so a value never set on the builder
        // arrives as 0, not null.
        price = builder.price;
        priceCurrencyCode = builder.priceCurrencyCode;
        userId = builder.userId;
        accessToken = builder.accessToken;
        purchaseTime = builder.purchaseTime;
        expiryTime = builder.expiryTime;
        gamebasePayload = builder.gamebasePayload;
        developerPayload = builder.developerPayload;
    }

    /**
     * Returns a fresh builder with every field unset.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * <p>
     * 구매 정보를 검증하기 위한 토큰을 반환한다.
     * </p>
     *
     * @return 구매 정보를 검증하기 위한 액세스 토큰
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * <p>
     * developerPayload 값을 반환한다.
     * </p>
     *
     * @return developerPayload 값
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * <p>
     * 상품의 만료 시간을 반환한다.
     * </p>
     *
     * @return 상품 만료 시간
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * <p>
     * gamebase에서 지정한 문자열을 반환한다.
     * </p>
     *
     * @return gamebase에서 지정한 문자열
     */
    public String getGamebasePayload() {
        return gamebasePayload;
    }

    /**
     * <p>
     * 구독하기 상품에서 연속하여 구독을 하기 위한 linked payment id 값을 반환한다.
     * </p>
     *
     * @return 기존의 구독 정보를 가리키는 payment id
     */
    public String getLinkedPaymentId() {
        return linkedPaymentId;
    }

    /**
     * <p>
     * 스토어에서 구독 서비스를 처음으로 구독했을 때 발급된 payment id를 반환한다.
     * </p>
     *
     * @return 최초 구독 payment id
     */
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    /**
     * <p>
     * 구매 정보 ID를 반환한다.
     * </p>
     *
     * @return 구매 정보 ID
     */
    public String getPaymentId() {
        return paymentId;
    }

    /**
     * <p>
     * 구매 정보 시퀀스 값을 반환한다.
     * </p>
     *
     * @return 구매 정보 시퀀스 값
     */
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * <p>
     * 아이템 가격을 반환한다.
     * </p>
     *
     * @return 아이템 가격
     */
    public float getPrice() {
        return price;
    }

    /**
     * <p>
     * 아이템의 통화 코드를 반환한다.
     * </p>
     *
     * @return 아이템 통화 코드
     */
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * <p>
     * 구매 완료된 상품의 상품 ID를 반환한다.
     * </p>
     *
     * @return 구매 완료된 상품의 상품 ID
     */
    public String getProductId() {
        return productId;
    }

    /**
     * <p>
     * 구매 완료된 상품의 상품 시퀀스 값을 반환한다.
     * </p>
     *
     * @return 구매 완료된 상품의 상품 시퀀스 값
     */
    public String getProductSequence() {
        return productSequence;
    }

    /**
     * <p>
     * 구매 완료된 상품의 상품 타입을 반환한다.
     * </p>
     *
     * @return 구매 완료된 상품의 상품 타입
     */
    public String getProductType() {
        return productType;
    }

    /**
     * <p>
     * 상품 구매가 이루어진 시간을 반환한다.
     * </p>
     *
     * @return 상품 구매가 이루어진 시간
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * <p>
     * 구매 분류를 반환한다.
     * </p>
     *
     * @return 구매 분류 값
     */
    public String getPurchaseType() {
        return purchaseType;
    }

    /**
     * <p>
     * 스토어 코드를 반환한다.
     * </p>
     *
     * @return 스토어 코드
     */
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * <p>
     * 유저 ID를 반환한다.
     * </p>
     *
     * @return 유저 ID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Writes every field as JSON, including accessToken, so the resulting string carries the
     * verification token. A null field is left out of the output, because JSONObject.put removes
     * the key when the value is null.
     */
    @Override
    public String toString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("storeCode", this.storeCode);
            jsonObj.put("productId", this.productId);
            jsonObj.put("productSequence", this.productSequence);
            jsonObj.put("productType", this.productType);
            jsonObj.put("paymentId", this.paymentId);
            jsonObj.put("originalPaymentId", this.originalPaymentId);
            jsonObj.put("linkedPaymentId", this.linkedPaymentId);
            jsonObj.put("paymentSequence", this.paymentSequence);
            // The float is widened to double, so the exact binary value is written. For example,
            // 0.99f is written as 0.9900000095367432.
            jsonObj.put("price", this.price);
            jsonObj.put("priceCurrencyCode", this.priceCurrencyCode);
            jsonObj.put("userId", this.userId);
            jsonObj.put("accessToken", this.accessToken);
            jsonObj.put("purchaseType", this.purchaseType);
            jsonObj.put("purchaseTime", this.purchaseTime);
            jsonObj.put("expiryTime", this.expiryTime);
            jsonObj.put("gamebasePayload", this.gamebasePayload);
            jsonObj.put("developerPayload", this.developerPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * <p>
     * 구매 데이터를 생성하기 위한 빌더 클래스이다.
     * </p>
     */
    public static class Builder {
        private String storeCode;
        private String productId;
        private String productSequence;
        private String productType;
        private String paymentId;
        private String originalPaymentId;
        private String linkedPaymentId;
        private String paymentSequence;
        private String purchaseType;
        private float price;
        private String priceCurrencyCode;
        private String userId;
        private String accessToken;
        private long purchaseTime;
        private long expiryTime;
        private String gamebasePayload;
        private String developerPayload;

        /**
         * <p>
         * 구매된 상품의 액세스 토큰을 설정한다.
         * </p>
         *
         * @param accessToken 액세스 토큰
         * @return 빌더
         */
        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * <p>
         * 구매된 상품의 developerPayload 값을 설정한다.
         * </p>
         *
         * @param developerPayload developerPayload 값
         * @return 빌더
         */
        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 만료 시간을 설정한다.
         * </p>
         *
         * @param expiryTime 구매한 상품의 만료 시간
         * @return 빌더
         */
        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 gamebase에서 지정한 문자열을 설정한다.
         * </p>
         *
         * @param gamebasePayload gamebase 지정한 문자열
         * @return 빌더
         */
        public Builder setGamebasePayload(String gamebasePayload) {
            this.gamebasePayload = gamebasePayload;
            return this;
        }

        /**
         * <p>
         * 구매한 구독형 상품의 기존 구독 정보 ID(이전 payment ID)를 설정한다.
         * </p>
         *
         * @param linkedPaymentId 기존 구독 정보 ID(이전 payment ID)
         * @return 빌더
         */
        public Builder setLinkedPaymentId(String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        /**
         * <p>
         * 구매한 구독형 상품의 최초 payment ID를 설정한다.
         * </p>
         *
         * @param originalPaymentId 최초 payment ID
         * @return 빌더
         */
        public Builder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        /**
         * <p>
         * 구매 정보 ID를 설정한다.
         * </p>
         *
         * @param paymentId 구매 정보 ID
         * @return 빌더
         */
        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        /**
         * <p>
         * 구매된 아이템의 시퀀스 값을 설정한다.
         * </p>
         *
         * @param paymentSequence 구매된 아이템의 시퀀스 값
         * @return 빌더
         */
        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * <p>
         * 구매된 상품의 아이템 가격을 설정한다.
         * </p>
         *
         * @param price 구매된 상품의 아이템 가격
         * @return 빌더
         */
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * <p>
         * 구매된 상품의 가격의 통화 코드를 설정한다.
         * </p>
         *
         * @param priceCurrencyCode 구매한 상품의 통화 코드
         * @return 빌더
         */
        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 상품 ID를 설정한다.
         * </p>
         *
         * @param productId 구매한 상품의 상품 ID
         * @return 빌더
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 상품 시퀀스 값을 설정한다.
         * </p>
         *
         * @param productSequence 구매한 상품의 상품 시퀀스 값
         * @return 빌더
         */
        public Builder setProductSequence(String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 상품 타입을 설정한다.
         * </p>
         *
         * @param productType 구매한 상품의 상품 타입
         * @return 빌더
         */
        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 구매 시간을 설정한다.
         * </p>
         *
         * @param purchaseTime 구매한 상품의 구매 시간
         * @return 빌더
         */
        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 구매 분류를 설정한다.
         * </p>
         *
         * @param purchaseType 구매한 상품의 구매 분류
         * @return 빌더
         */
        public Builder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * <p>
         * 스토어 코드를 설정한다.
         * </p>
         *
         * @param storeCode 구매한 상품의 스토어 코드
         * @return 빌더
         */
        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * <p>
         * 구매한 상품의 유저 ID를 설정한다.
         * </p>
         *
         * @param userId 구매한 상품의 유저 ID
         * @return 빌더
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * <p>
         * ToastGbIapPurchase 객체를 생성한다.
         * </p>
         *
         * @return ToastGbIapPurchase 객체
         */
        public ToastGbIapPurchase build() {
            // All validation happens inside the constructor, so this is where a missing required
            // field is reported.
            return new ToastGbIapPurchase(this);
        }
    }
}

package com.pridalio.android.toastgb.iap;

import com.pridalio.android.util.Validate;

/**
 * <p>
 * 인앱 구매 프로세스 시작을 위해 필요한 파라미터들을 저장하기 위한 클래스이다.
 * </p>
 */
public class ToastGbIapPurchaseFlowParams {
    private String developerPayload;
    private String gamebasePayload;
    private String productId;

    /**
     * Only productId is required; developerPayload and gamebasePayload may be null or empty.
     */
    private ToastGbIapPurchaseFlowParams(Builder builder) {

        // The check runs before assignment, so build() fails without creating an object when
        // productId is null or empty.
        Validate.notNullOrEmpty(builder.productId, "project id cannot be null or empty. ");

        productId = builder.productId;
        developerPayload = builder.developerPayload;

        gamebasePayload = builder.gamebasePayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * <p>
     * 개발자가 설정한 developerPayload 값을 반환한다.
     * </p>
     *
     * @return 개발자가 설정한 developerPayload 값
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * <p>
     * Gamebase에서 지정된 문자열을 반환한다.
     * </p>
     *
     * @return Gamebase에서 지정된 문자열
     */
    public String getGamebasePayload() {
        return gamebasePayload;
    }

    /**
     * <p>
     * 구매할 상품의 상품 ID를 반환한다.
     * </p>
     *
     * @return 구매할 상품의 상품 ID
     */
    public String getProductId() {
        return productId;
    }

    /**
     * <p>
     * 인앱 구매 프로세스 시작을 위한 파라미터를 조합하기 위한 빌더 클래스이다.
     * </p>
     */
    public static class Builder {
        private String developerPayload;
        private String gamebasePayload;
        private String productId;

        /**
         * The constructor is private, so a builder can be obtained only through newBuilder().
         */
        private Builder() {
        }

        /**
         * <p>
         * 사용자가 개별적으로 입력할 수 있는 문자열을 설정한다.
         * </p>
         *
         * @param developerPayload 개발자가 설정할 수 있는 payload 문자열
         * @return 빌더
         */
        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * <p>
         * Gamebase 에서 지정된 문자열을 설정한다.
         * </p>
         *
         * @param gamebasePayload Gamebase 에서 지정된 문자열
         * @return 빌더
         */
        public Builder setGamebasePayload(String gamebasePayload) {
            this.gamebasePayload = gamebasePayload;
            return this;
        }

        /**
         * <p>
         * 구매할 아이템의 고유 코드 값을 설정한다.
         * </p>
         *
         * @param productId 구매할 아이템의 고유 코드 값
         * @return 빌더
         */
        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * <p>
         * 빌더를 기반으로 ToastGbIapPurchaseFlowParams 객체를 생성한다.
         * </p>
         *
         * @return ToastGbIapPurchaseFlowParams 객체
         */
        public ToastGbIapPurchaseFlowParams build() {
            // Each call builds a new object from the builder's current values, so reusing a
            // builder after build() does not change earlier results.
            return new ToastGbIapPurchaseFlowParams(this);
        }
    }
}

package com.pridalio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디바이스 토큰 등록 과정에서 전달되는 사용자의 푸시 메시지 수신 동의 정보를 저장하기 위한 데이터 모델이다.
 *
 * {@code ToastPushAgreement}는 {@code allowNotifications}, {@code allowAdvertisements}, {@code allowNightAdvertisements}로
 * 푸시 메시지에 대한 동의 항목을 관리한다.
 *
 * 별도의 설정이 없는 경우 광고 알림({@code allowAdvertisements})과 야간 광고 알림({@code allowNightAdvertisements})은 허용하지 않는다.
 *
 * @see ToastPushAgreement.Builder
 */
public class ToastPushAgreement {
    /**
     * Immutable snapshot of the builder's flags at build time.
     */
    private final boolean allowNotifications;
    private final boolean allowAdvertisements;
    private final boolean allowNightAdvertisements;

    private ToastPushAgreement(Builder builder) {
        allowNotifications = builder.allowNotifications;
        allowAdvertisements = builder.allowAdvertisements;
        allowNightAdvertisements = builder.allowNightAdvertisements;
    }

    /**
     * 기본값으로 {@code ToastPushAgreement}를 생성한다.
     *
     * 기본적으로 푸시 메시지 알림을 허용한다.
     *
     * @return 기본값으로 생성된 {@code ToastPushAgreement}
     */
    public static ToastPushAgreement defaultAgreement() {
        // Notifications are allowed. Advertisements and night advertisements keep the builder
        // default of false.
        return (new Builder(true)).build();
    }

    /**
     * 사용자가 지정한 동의 항목의 기본값으로 {@code ToastPushAgreement}를 생성한다.
     * 푸시 메시지 알림 허용 여부를 {@code allowNotifications}로 정의한다.
     *
     * @param allowNotifications 알림 허용 여부
     *
     * @return {@code allowNotifications}로 초기화된 {@code ToastPushAgreement.Builder}
     *
     * @see ToastPushAgreement.Builder
     */
    public static Builder newBuilder(boolean allowNotifications) {
        // Equivalent to calling new Builder(allowNotifications).
        return new Builder(allowNotifications);
    }

    /**
     * 이 {@code ToastPushAgreement}가 광고 알림을 허용하는지 여부를 반환한다.
     *
     * @return 광고 알림을 허용하면 `true`
     */
    public boolean allowAdvertisements() {
        return allowAdvertisements;
    }

    /**
     * 이 {@code ToastPushAgreement}가 야간 광고 알림을 허용하는지 여부를 반환한다.
     *
     * 별도의 설정이 없는 경우 허용하지 않는다.
     *
     * @return 야간 광고 알림을 허용하면 `true`
     */
    public boolean allowNightAdvertisements() {
        // This flag is independent of allowAdvertisements. build does not check them together, so
        // it can be true while advertisements are false.
        return allowNightAdvertisements;
    }

    /**
     * 이 {@code ToastPushAgreement}가 알림을 허용하는지 여부를 반환한다.
     *
     * @return 알림을 허용하면 `true`
     */
    public boolean allowNotifications() {
        return allowNotifications;
    }

    /**
     * {@code ToastPushAgreement}의 읽기 쉬운 표기(Human-Readable Representation)를 반환한다.
     *
     * @return {@code ToastPushAgreement}의 읽기 쉬운 표기
     */
    @Override
    public String toString() {
        // Serialization errors fall back to Object.toString.
        String str;
        try {
            JSONObject json = new JSONObject();
            json
                    .put("allowNotifications", allowNotifications)
                    .put("allowAdvertisements", allowAdvertisements)
                    .put("allowNightAdvertisements", allowNightAdvertisements);
            str = json.toString(2);
        } catch (JSONException e) {
            str = super.toString();
        }
        return str;
    }

    /**
     * 단계별로 {@code ToastPushAgreement}를 생성한다.
     */
    public static class Builder {
        /**
         * Mutable until build. build copies the current values, so changing the builder afterwards
         * does not affect agreements already built.
         */
        private boolean allowNotifications;
        private boolean allowAdvertisements;
        private boolean allowNightAdvertisements;

        /**
         * 단계별 {@code ToastPushAgreement} 생성을 위한 {@code Builder}를 생성한다.
         *
         * @param allowNotifications 알림 허용 여부
         */
        public Builder(boolean allowNotifications) {
            // Both advertisement flags start as false and change only through their setters.
            this.allowNotifications = allowNotifications;
            this.allowAdvertisements = false;
            this.allowNightAdvertisements = false;
        }

        /**
         * 지금까지 {@code ToastPushAgreement.Builder}에 설정한 동의 항목으로 {@code ToastPushAgreement}를 생성한다.
         *
         * @return 생성된 {@code ToastPushAgreement}
         */
        public ToastPushAgreement build() {
            return new ToastPushAgreement(this);
        }

        /**
         * 광고 알림 허용 여부를 설정한다. 별도로 명시하지 않는 경우 기본적으로 광고 수신을 차단한다.
         *
         * @param allow 광고 알림 허용 여부
         *
         * @return 이 {@code ToastPushAgreement.Builder}
         */
        public Builder setAllowAdvertisements(boolean allow) {
            this.allowAdvertisements = allow;
            return this;
        }

        /**
         * 야간 광고 알림 허용 여부를 설정한다. 별도로 명시하지 않는 경우 기본적으로 허용하지 않는다.
         *
         * @param allow 야간 광고 알림 허용 여부
         *
         * @return 이 {@code ToastPushAgreement.Builder}
         */
        public Builder setAllowNightAdvertisements(boolean allow) {
            this.allowNightAdvertisements = allow;
            return this;
        }
    }
}

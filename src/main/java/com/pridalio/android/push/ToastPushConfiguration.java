package com.pridalio.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

/**
 * Toast Push SDK를 사용하는 데 필요한 App Key 등의 Toast Push SDK 구성 정보를 저장하는 데이터 모델이다.
 */
public class ToastPushConfiguration {
    /**
     * Immutable. Country and language are already resolved by Builder.build.
     */
    private final Context context;
    private final ServiceZone serviceZone;
    private final String appKey;
    private final String country;
    private final String language;

    private ToastPushConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        country = builder.country;
        language = builder.language;
    }

    /**
     * 전달한 {@link Context}와 Toast App Key를 사용해서 단계별로 {@code ToastPushConfiguration}을 생성하기 위한 {@code Builder}를 생성한다.
     *
     * @param context {@code Builder}를 생성하기 위한 {@link Context}
     * @param appKey  Toast App Key
     *
     * @return {@code Builder}
     *
     * @see ToastPushConfiguration.Builder
     */
    public static Builder newBuilder(Context context, String appKey) {
        return new Builder(context, appKey);
    }

    /**
     * 이 {@code ToastPushConfiguration}의 Toast App Key를 반환한다.
     *
     * @return Toast App Key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 이 {@code ToastPushConfiguration}의 {@link Context}를 반환한다.
     *
     * @return {@link Context}
     */
    public Context getContext() {
        return context;
    }

    /**
     * 이 {@code ToastPushConfiguration}의 국가 정보를 반환한다.
     *
     * @return 국가 정보
     */
    public String getCountry() {
        return country;
    }

    /**
     * 이 {@code ToastPushConfiguration}의 언어 정보를 반환한다.
     *
     * @return 언어 정보
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 이 {@code ToastPushConfiguration}의 Toast 플랫폼에서 제공되는 {@code ServiceZone}을 반환한다.
     *
     * @return {@code ServiceZone}
     *
     * @see ServiceZone
     */
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * 단계별로 {@code ToastPushConfiguration}을 생성한다.
     */
    public static class Builder {
        public static final String TAG = "ToastPushConfiguration$Builder";

        private Context context;
        private String appKey;
        private String country;
        private String language;
        private ServiceZone serviceZone;

        /**
         * 단계별로 {@code ToastPushConfiguration} 생성을 위한 {@code Builder}를 초기화한다.
         *
         * @param context {@link Context}
         * @param appKey  Toast App Key
         */
        public Builder(Context context, String appKey) {
            // The service zone defaults to REAL. Setting it to null makes ToastPush.initialize
            // reject the configuration.
            this.context = context;
            this.appKey = appKey;
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 이제까지 설정한 설정으로 {@code ToastPushConfiguration}을 생성한다.
         *
         * @return 생성된 {@code ToastPushConfiguration}
         */
        public ToastPushConfiguration build() {
            // A null or empty country is resolved first from the SIM country ISO and then from the
            // device locale. The resolved value is written back to the builder, so later builds
            // reuse it.
            if (TextUtils.isEmpty(this.country)) {
                this.country = TelephonyInfo.getSimCountryIso(context);
                if (TextUtils.isEmpty(this.country)) {
                    this.country = LocaleUtil.getCountry();
                }
            }

            // A null or empty language is replaced with the device locale language.
            if (TextUtils.isEmpty(this.language)) {
                this.language = LocaleUtil.getLanguage();
            }

            return new ToastPushConfiguration(this);
        }

        /**
         * 국가 정보를 설정한다. 미설정 시 먼저 심(SIM) 카드로부터 국가 정보를 읽어오고,
         * 심 카드로부터 정보를 읽지 못한 경우는 디바이스 국가 정보를 활용한다.
         *
         * @param country 국가 코드
         *
         * @return 이 {@code ToastPushConfiguration.Builder}
         */
        public Builder setCountry(String country) {
            // Passing null or an empty string brings back automatic detection at build time.
            this.country = country;
            return this;
        }

        /**
         * 언어 정보를 설정한다. 미설정 시 기본적으로 디바이스의 현재 언어정보가 설정된다.
         *
         * @param language 언어 코드
         *
         * @return 이 {@code ToastPushConfiguration.Builder}
         */
        public Builder setLanguage(String language) {
            // Passing null or an empty string brings back the locale language at build time.
            this.language = language;
            return this;
        }

        /**
         * Toast 플랫폼에서 제공되는 {@code ServiceZone}을 설정한다.
         *
         * @param serviceZone {@code ServiceZone}
         *
         * @return 이 {@code ToastPushConfiguration.Builder}
         *
         * @see ServiceZone
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}

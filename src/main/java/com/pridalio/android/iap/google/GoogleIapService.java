package com.pridalio.android.iap.google;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.util.Validate;

/**
 * Google Play Store 에서 in-app purchase 에 대한 검증 및 처리 기능을 제공합니다.
 * <p/>
 * 이 클래스의 새로운 인스턴스를 생성하려면 {@link Builder} 클래스를 이용합니다.
 */
public abstract class GoogleIapService implements IapService {

    /**
     * Copies the app key, listener and service zone from the configuration. build() then rejects
     * any of them that is missing, so a configuration without an app key or listener fails here.
     */
    public static GoogleIapService newService(IapConfiguration configuration) {
        return new Builder(configuration.getContext())
                .setAppKey(configuration.getAppKey())
                .setPurchasesUpdatedListener(configuration.getPurchasesUpdatedListener())
                .setServiceZone(configuration.getServiceZone())
                .build();
    }

    /**
     * 구글 in-app service 인터페이스를 빌드하는 빌더 클래스입니다.
     * <p/>
     * 구글 in-app 서비스를 사용하려면 in-app service 사용을 위한 application key 가 필요합니다.
     * <p/>
     * in-app service 콜백을 설정하기 위해 {@link PurchasesUpdatedListener} 를 설정해야 합니다.
     * <pre>
     * private IapService.PurchasesUpdatedListener purchasesUpdatedListener = new IapService.PurchasesUpdatedListener() {
     *
     *     {@literal @}Override
     *     public void onPurchasesUpdated(IapResult result, List<IapPurchase> purchases) {
     *         // 결제가 성공한 경우 purchase 가 반환됩니다.
     *     }
     * };
     * </pre>
     */
    public static class Builder {

        /**
         * Only the context is fixed at construction. The other fields can be set in any order and
         * replaced before build().
         */
        private final Context context;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private ServiceZone serviceZone;
        private String appKey;

        /**
         * 새로운 {@link GoogleIapService} Builder 객체를 생성합니다.
         *
         * @param context 어플리케이션 Context
         */
        public Builder(Context context) {
            this.context = context;
            // REAL is preset, so setServiceZone is optional. Passing null to setServiceZone clears
            // this default and makes build() fail.
            this.serviceZone = ServiceZone.REAL;
        }

        /**
         * 지정된 설정대로 {@link GoogleIapService} 객체를 생성합니다.
         *
         * @return 구글 in-app service
         */
        public GoogleIapService build() {
            // All three checks run before the implementation is created, so a builder with a
            // missing value never yields a service.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(purchasesUpdatedListener, "Purchases updated listener cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            // Arguments are passed in the order context, app key, listener, zone. Keep this order
            // if the constructor changes.
            return new GoogleIapServiceImpl(
                    context,
                    appKey,
                    purchasesUpdatedListener,
                    serviceZone
            );
        }

        /**
         * In-app 서비스를 사용하기 위한 app key 를 설정합니다.
         * <p/>
         * 이 설정은 필수입니다.
         *
         * @param appKey In-app service app key
         * @return Builder 객체
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * {@link PurchasesUpdatedListener} 객체를 설정합니다.
         * <p/>
         * 이 설정은 필수입니다.
         *
         * @param purchasesUpdatedListener in-app purchases updated listener
         * @return Builder 객체
         */
        public Builder setPurchasesUpdatedListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * 접속할 서비스 존을 설정합니다.
         * <p/>
         * 기본값은 {@link ServiceZone#REAL} 입니다.
         *
         * @param serviceZone 서비스 존
         * @return Builder 객체
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}

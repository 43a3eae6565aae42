package com.pridalio.android.toastgb.iap;

import android.content.Context;

import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 이 클래스는 인앱 결제 설정을 정의합니다.
 * 서비스 영역, 애플리케이션 키, 스토어 코드 등을 보관합니다.
 *
 * This class defines the in-app payment configuration.
 * It holds the service zone, application key, store codes, etc.
 *
 * @see ToastGbIap#initialize(ToastGbIapConfiguration)
 */
public class ToastGbIapConfiguration {

    /**
     * All fields are fixed at construction; when built by the Builder the store code list is a
     * copy, not the builder's set.
     */
    public final String appKey;
    public final Context context;
    public final List<String> storeCodes;
    public final ToastGbServiceZone serviceZone;
    public final URL forcedUrl;

    /**
     * 인앱 결제 설정 정의의 {@link Builder} 인스턴스를 생성합니다.
     *
     * 설정이 만들어질 애플리케이션의 컨텍스트에 대한 참조가 필요합니다.
     *
     * Create a {@link Builder} instance for in-app payment configuration definition.
     *
     * You need a reference to the context of the application for which the configuration will be created.
     *
     * @param context 모듈의 애플리케이션 컨텍스트. 애플리케이션 컨텍스터의 참조로서 사용됩니다.
     *                <br>The module's application context. It will be used as a reference to the application context.
     *
     * @return
     *     {@link Builder}의 새로운 인스턴스. A new instance of {@link Builder}.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public String getAppKey() {
        return appKey;
    }

    public Context getContext() {
        return context;
    }

    public URL getForcedUrl() { return forcedUrl; }

    public ToastGbServiceZone getServiceZone() {
        return serviceZone;
    }

    public List<String> getStoreCodes() {
        return storeCodes;
    }

    /**
     * Unlike build(), this does no app key check and no copy, so the store code list is held as
     * given.
     */
    public ToastGbIapConfiguration(
        Context context,
        String appKey,
        List<String> storeCodes,
        ToastGbServiceZone serviceZone,
        URL forcedUrl
    ) {
        this.context = context;
        this.appKey = appKey;
        this.storeCodes = storeCodes;
        this.serviceZone = serviceZone;
        this.forcedUrl = forcedUrl;
    }

    /**
     * 인앱 결제를 설정할 수 있도록 빌더 패턴을 구현한 클래스입니다.
     *
     * This is a class that implements the builder pattern so that you can configure in-app payments.
     *
     * @see #newBuilder(Context)
     */
    public static class Builder {

        public final Context context;
        public final Set<String> storeCodes;

        public String appKey;
        public ToastGbServiceZone serviceZone;
        public URL forcedUrl;

        /**
         * The service zone defaults to REAL; the app key and forced URL start null.
         */
        public Builder(Context context) {
            this.context = context;
            // A set, so adding the same store code twice keeps one entry, and the built list does
            // not follow the order of adding.
            this.storeCodes = new HashSet<>();
            this.serviceZone = ToastGbServiceZone.REAL;
        }

        /**
         * 만드는 {@link ToastGbIapConfiguration}에 필요한 필드로서 스토어에 대한 정보를 추가합니다.
         *
         * <br>Add store information as a necessary field for {@link ToastGbIapConfiguration} to be created.
         *
         * @param storeCode 만드는 {@link ToastGbIapConfiguration}에 추가되어야 하는 스토어 코드.
         *                  Store code that must be added to the {@link ToastGbIapConfiguration} being created.
         *
         * @return 이 {@link Builder} 인스턴스. This {@link Builder} instance.
         */
        public Builder addStore(String storeCode) {
            storeCodes.add(storeCode);
            return this;
        }

        /**
         * 만드는 {@link ToastGbIapConfiguration}에 필요한 필드로서 스토어 코드 목록에 대한 정보를 추가할 수 있습니다.
         *
         * <br>Add store code list information as a necessary field for {@link ToastGbIapConfiguration} to be created.
         *
         * @param storeCodes 만드는 {@link ToastGbIapConfiguration}에 추가 되어야 하는 스토어 코드 목록.
         *                   The list of store codes that must be added to the {@link ToastGbIapConfiguration} being created.
         *
         * @return 이 {@link Builder} 인스턴스. This {@link Builder} instance.
         */
        public Builder addStores(List<String> storeCodes) {
            // The list must not be null; codes already added collapse into one entry.
            this.storeCodes.addAll(storeCodes);
            return this;
        }

        /**
         * 만들어진 {@link ToastGbIapConfiguration} 인스턴스를 반환합니다.
         *
         * <br>Returns the created {@link ToastGbIapConfiguration} instance.
         *
         * @return {@link ToastGbIapConfiguration}의  새로운 인스턴스. new instance of {@link ToastGbIapConfiguration}.
         */
        public ToastGbIapConfiguration build() {
            // Only the app key is checked: null or empty throws. Context, store codes, zone and
            // forced URL pass through as they are, so an empty store list is accepted.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");

            return new ToastGbIapConfiguration(
                context,
                appKey,
                new ArrayList<>(storeCodes),
                serviceZone,
                forcedUrl
            );
        }

        /**
         * 만드는 {@link ToastGbIapConfiguration}에 필요한 필드로서 appKey 값을 설정합니다.
         *
         * <br>Set the appKey value as a necessary field for {@link ToastGbIapConfiguration} to be created.
         *
         * @param appKey 만들어진 {@link ToastGbIapConfiguration}에 필요한 appKey 값.
         *               <br>The appKey value required for the created {@link ToastGbIapConfiguration}.
         *
         * @return 이 {@link Builder} 인스턴스. This {@link Builder} instance.
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 강제로 사용할 URL을 설정합니다.
         *
         * Sets the forced URL.
         *
         * @param forcedUrl 강제로 사용할 URL 문자열. Forced URL string.
         *
         * @return 이 {@link Builder} 인스턴스. This {@link Builder} instance.
         */
        public Builder setForcedUrl(String forcedUrl) throws MalformedURLException {
            // Throws MalformedURLException when the text is not a valid URL; the builder is left
            // unchanged then.
            return setForcedUrl(new URL(forcedUrl));
        }

        /**
         * 강제로 사용할 URL을 설정합니다.
         *
         * Sets the forced URL.
         *
         * @param forcedUrl 강제로 사용할 URL. Forced URL.
         *
         * @return 이 {@link Builder} 인스턴스. This {@link Builder} instance.
         */
        public Builder setForcedUrl(URL forcedUrl) {
            this.forcedUrl = forcedUrl;
            return this;
        }

        /**
         * 만드는 {@link ToastGbIapConfiguration}에 필요한 필드로서 ServiceZone에 대한 값을 설정합니다.
         *
         * <br>Set the value for ServiceZone as a necessary field for creating {@link ToastGbIapConfiguration}.
         *
         * @param serviceZone 만들어진 {@link ToastGbIapConfiguration}에 필요한 ServiceZone에 대한 값.
         *                    <br>The value of ServiceZone required for the created {@link ToastGbIapConfiguration}.
         *
         * @return 이 {@link Builder} 인스턴스. This {@link Builder} instance.
         */
        public Builder setServiceZone(ToastGbServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }
    }
}

/*
 * Holds launching data as a tree of nested holder objects and exposes getters that read from it.
 * Most nested holders are created along with the object, so getters such as getTermsUrl or
 * getCsUrl reach their field without null checks. loginUrls and notice start as null and are
 * checked before use, as are tcIap and each tcProduct entry. getIapId and getAppKey return an
 * empty string when nothing matches, and setStatus is the only method that changes state.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchingInfo extends ValueObject {
    /**
     * The two type codes that getAppTypeCode is documented to return.
     */
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";
    public static final String APP_TYPE_CODE_REAL = "REAL";

    // region > List of ProductType String
    @Retention(RetentionPolicy.SOURCE)
    public @interface TcProductType {}

    /**
     * Product names for getAppKey, which compares them ignoring case, so "IAP" or "Push" also
     * match.
     */
    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";
    // endregion

    // region > Inner Class
    private static final class TcProduct {
        private static final class TcProductAppKeyInfo {
            String appKey;
        }

        /**
         * Each entry may be null; getAppKey checks it before reading appKey and falls through to
         * an empty string when it is absent.
         */
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;
    }

    private static final class Launching {
        private static final class App {
            private static final class LoginUrls {
                public String gamebaseUrl;
            }

            private static final class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private static final class RelatedUrls {
                public String termsUrl;
                public String personalInfoCollectionUrl;
                public String punishRuleUrl;
                public String csUrl;
            }

            private static final class Install {
                public String url;
            }

            private static final class Language {
                public String deviceLanguage;
                public String defaultLanguage;
            }

            private static final class CustomerService {
                public String type;
                public String url;
                public String accessInfo;
            }

            private static final class TermsService {
                public boolean showTermsFlag;
                public String termsUrl;
            }

            /**
             * Starts as an empty string, so getAppTypeCode returns "" rather than null when no
             * type code was set.
             */
            String typeCode = "";
            /**
             * Left null, unlike the sibling holders; getGamebaseUrl returns null in that case
             * instead of dereferencing it.
             */
            LoginUrls loginUrls;
            AccessInfo accessInfo = new AccessInfo();
            RelatedUrls relatedUrls = new RelatedUrls();
            Install install = new Install();
            /**
             * getIdpInfo() hands out this map itself, so a caller's changes to the returned map
             * change what later lookups see.
             */
            Map<String, Object> idP = new HashMap<>();
            Language language = new Language();
            CustomerService customerService = new CustomerService();
            TermsService termsService = new TermsService();
        }

        /**
         * Replaced by setStatus; getStatus returns whatever object is stored here.
         */
        LaunchingStatus status = new LaunchingStatus();
        App app = new App();
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();
        LaunchingNoticeInfo notice; // notice info is optional
        LaunchingTcgbClient tcgbClient = new LaunchingTcgbClient();
    }

    /**
     * One in-app purchase entry; the IAP getters match on storeCode and return id.
     */
    private static final class TcIapInfo {
        String id;
        String name;
        String storeAppId;
        String storeCode;
    }
    // endregion

    // region > Properties
    @SuppressWarnings("unused")
    Launching launching = new Launching();
    @SuppressWarnings("unused")
    TcProduct tcProduct = new TcProduct();
    @SuppressWarnings("unused")
    String tcLaunching;
    @SuppressWarnings("unused")
    List<TcIapInfo> tcIap;
    // endregion

    // region > App Info

    /**
     * Get Gamebase app type code. (SANDBOX or REAL).
     *
     * @return Gamebase app type code.
     */
    public String getAppTypeCode() {
        return launching.app.typeCode;
    }
    // endregion

    // region > IdPs

    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * Get identity provider information.
     *
     * @param idpName identity provider name.
     * @return identity provider information.
     */
    public Object getIdpInfo(final String idpName) {
        return launching.app.idP.get(idpName);
    }
    // endregion

    // region > Language

    /**
     * Get the default language code of launching service
     *
     * @return The default language code of launching service(ex: "ko")
     */
    public String getDefaultLanguageCodeFromLaunching() {
        return launching.app.language.defaultLanguage;
    }

    /**
     * Get the device language code of launching service
     *
     * @return The device language code of launching service(ex: "ko_KR")
     */
    public String getDeviceLanguageCodeFromLaunching() {
        return launching.app.language.deviceLanguage;
    }
    // endregion

    // region > Maintenance
    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }
    // endregion

    // region > Notice

    public boolean hasNoticeInfo() {
        return launching.notice != null;
    }

    /**
     * Get notice information. If notice information is not exists, function will return null.
     *
     * @return notice information.
     */
    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }
    // endregion

    // region > Project Info
    public Map<String, String> getIapIdMap() {
        // Builds a fresh map on each call. Entries whose storeCode or id is null or empty are
        // skipped, and a repeated storeCode keeps the later id: [(GG,a), (GG,b), ("",c)] gives
        // {GG=b}. Keys keep their case, so lookups in this map are case-sensitive, unlike
        // getIapId.
        final Map<String, String> map = new HashMap<>();
        if (tcIap != null && !tcIap.isEmpty()) {
            for(TcIapInfo iapInfo: tcIap) {
                final String storeCode = iapInfo.storeCode;
                final String id = iapInfo.id;
                if(storeCode != null && !storeCode.equals("") && id != null && !id.equals("")) {
                    map.put(iapInfo.storeCode, iapInfo.id);
                }
            }
        }
        return map;
    }

    /**
     * Returns the id of the first entry whose storeCode equals the argument ignoring case, so "gg"
     * finds an entry stored as "GG". A null argument never matches and yields "". Unlike
     * getIapIdMap, the id is returned even when it is null or empty.
     */
    public String getIapId(final String storeCode) {
        if (tcIap != null) {
            for(TcIapInfo xTcIapInfo: tcIap) {
                if(xTcIapInfo.storeCode != null && xTcIapInfo.storeCode.equalsIgnoreCase(storeCode)) {
                    return xTcIapInfo.id;
                }
            }
        }
        return "";
    }

    /**
     * product must not be null, since equalsIgnoreCase is called on it. An unknown name or a
     * missing entry returns "", while a present entry with no appKey returns null.
     */
    public String getAppKey(final @TcProductType String product) {
        if(product.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE) && tcProduct.gamebase != null) {
            return tcProduct.gamebase.appKey;
        }
        if(product.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING) && tcProduct.tcLaunching != null) {
            return tcProduct.tcLaunching.appKey;
        }
        if(product.equalsIgnoreCase(TCPRODUCT_TYPE_IAP) && tcProduct.iap != null) {
            return tcProduct.iap.appKey;
        }
        if(product.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH) && tcProduct.push != null) {
            return tcProduct.push.appKey;
        }
        return "";
    }

    public String getTcLaunching() {
        return tcLaunching;
    }
    // endregion

    // region > terms Info
    public String getTermsUrl() {
        return launching.app.termsService.termsUrl;
    }

    public boolean getShowTermsFlag() {
        // False unless set, as a boolean field defaults to false.
        return launching.app.termsService.showTermsFlag;
    }
    // endregion

    // region > customer Service Info
    public String getCsUrl() {
        return launching.app.customerService.url;
    }

    /**
     * Get customer service information that was passed via launching service.
     * @return customer service information
     */
    public String getCsInfo() {
        return launching.app.customerService.accessInfo;
    }

    public String getCsType() { return launching.app.customerService.type;}
    // endregion

    // region > install url
    public String getMarketUrl() {
        return launching.app.install.url;
    }

    // endregion

    // region > gamebase client
    public String getGamebaseUrl() {
        // Null when loginUrls was never set, otherwise its gamebaseUrl, which may itself be null.
        return launching.app.loginUrls == null ? null : launching.app.loginUrls.gamebaseUrl;
    }

    public LaunchingTcgbClient getTcgbClient() { return launching.tcgbClient; }
    // endregion

    // region > status info
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    @Deprecated
    public void setStatus(final LaunchingStatus status) {
        // Swaps in a new status object; later getStatus calls, such as the one in
        // LaunchingStatusPopup.handleLaunchingStatus, read the replacement.
        launching.status = status;
    }
    // endregion
}

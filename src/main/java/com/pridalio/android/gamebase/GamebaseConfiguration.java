package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.DeviceInfo;
import com.pridalio.android.gamebase.base.ServerZoneType;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * Gamebase SDK configuration.
 * <p>
 * The {@link GamebaseConfiguration} object encapsulates the basic configuration of the Gamebase SDK.
 * Create it with {@link GamebaseConfiguration.Builder}.
 */
public class GamebaseConfiguration extends ValueObject {

    private static final String TAG = "GamebaseConfiguration";

    private static final String DEFAULT_SERVICE_ZONE = "real";
    private static final String DEFAULT_SERVER_API_VERSION = "v1.3.2";

    private final String mAppId;
    private final String mAppVersion;
    private String mStoreCode;
    private UIPopupConfiguration mUIPopupConfiguration;
    private String mDisplayLanguage;
    private String mGameEngine;
    private String mServerApiVersion;
    private String mZoneType;
    private String mPushType;

    private GamebaseConfiguration(Builder builder) {
        this.mAppId = builder.mAppId;
        this.mAppVersion = builder.mAppVersion;
        this.mStoreCode = builder.mStoreCode;
        this.mUIPopupConfiguration = builder.mUIPopupConfiguration;
        this.mDisplayLanguage = builder.mDisplayLanguage;
        this.mGameEngine = builder.mGameEngine;
        this.mServerApiVersion = builder.mServerApiVersion;
        this.mZoneType = builder.mZoneType;
        this.mPushType = builder.mPushType;
    }

    /**
     * Create the builder required to build a {@link GamebaseConfiguration} object
     *
     * <p>
     * You should provide a valid {@code appId}, {@code appVersion} and {@code storeCode}
     * for your application.
     *
     * @param appId The application's unique ID on the Gamebase platform.
     * @param appVersion The application's version.
     * @param storeCode The default store's code.
     *
     * @return The builder to build a new {@link GamebaseConfiguration}
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    /**
     * The identifier that specifies the property values for this SDK integration.
     *
     * @return The app id
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * The identifier that specifies the version of this application.
     *
     * @return The app version
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * The display language code to create localized string for popups.
     *
     * <p>If the display language has not been set,
     * then the device's language code is returned.
     *
     * @return The display language code
     */
    public String getDisplayLanguageCode() {
        if (mDisplayLanguage == null || mDisplayLanguage.equals("")) {
            return DeviceInfo.getLanguageCode();
        }

        return mDisplayLanguage;
    }

    /**
     * Retrieve the push message type which set to Gamebase SDK
     *
     * @return The push Type
     */
    String getPushType() {
        return mPushType;
    }

    /**
     * Retrieve the game engine type
     *
     * @return The game engine Type
     */
    String getGameEngine() {
        return mGameEngine;
    }

    /**
     * The identifier that specifies the version of internal server api.<br>
     * See also {@link GamebaseSystemInfo#getServerApiVersion}
     *
     * @return The server api version
     */
    @Deprecated
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * The store code set to this configuration.
     *
     * @return The store code
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * The {@link UIPopupConfiguration} for configurations relative in the Gamebase UI popups.
     *
     * @return UIPopup configuration
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    /**
     * The server zone type set to this configuration.
     *
     * @return The zone type
     */
    @Deprecated
    public String getZoneType() {
        return mZoneType;
    }

    /**
     * The {@link GamebaseConfiguration.Builder} class provides builder class for
     * building {@link GamebaseConfiguration} objects.
     */
    public static class Builder {
        private String mAppId;
        private String mAppVersion;
        private String mDisplayLanguage;
        private String mStoreCode = "GG";
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();
        private String mGameEngine = "NATIVE";

        protected String mServerApiVersion = DEFAULT_SERVER_API_VERSION;
        protected String mZoneType = DEFAULT_SERVICE_ZONE;
        protected String mPushType = "NONE";

        @Deprecated
        public Builder(String appId, String appVersion) {
            Validate.checkNotEmpty(appId, "AppId");
            Validate.checkNotEmpty(appVersion, "AppVersion");

            this.mAppId = appId;
            this.mAppVersion = appVersion;
        }

        protected Builder(String appId, String appVersion, String storeCode) {
            Validate.checkNotEmpty(appId, "AppId");
            Validate.checkNotEmpty(appVersion, "AppVersion");
            Validate.checkNotEmpty(storeCode, "StoreCode");
            this.mAppId = appId;
            this.mAppVersion = appVersion;
            this.mStoreCode = storeCode;
        }

        /**
         * Return a {@link GamebaseConfiguration} that this {@link GamebaseConfiguration.Builder} creates.
         *
         * @return A new {@link GamebaseConfiguration} which the configuration
         *         information specified with the builder
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }

        /**
         * Sets the option to enable/disable banned popup.
         *
         * @param enableBanPopup to enable/disable gamebase banned popup
         * @return a builder for chaining
         */
        public Builder enableBanPopup(boolean enableBanPopup) {
            mUIPopupConfiguration.enableBanPopup = enableBanPopup;
            return this;
        }

        /**
         * Sets the option to enable/disable launching status popup.
         *
         * @param enableLaunchingStatusPopup to enable/disable popup
         * @return a builder for chaining
         */
        public Builder enableLaunchingStatusPopup(boolean enableLaunchingStatusPopup) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            return this;
        }

        /**
         * Sets the option to enable/disable default popups.
         *
         * @param enablePopup to enable/disable gamebase default popups.
         * @return a builder for chaining
         */
        public Builder enablePopup(boolean enablePopup) {
            mUIPopupConfiguration.enablePopup = enablePopup;
            return this;
        }

        /**
         * Sets the display language to create localized strings for popups.
         *
         * @param displayLanguage the display language code to create localized strings for popups.
         * @return a builder for chaining
         */
        public Builder setDisplayLanguageCode(String displayLanguage) {
            mDisplayLanguage = displayLanguage;
            return this;
        }

        /**
         * Sets the store code.
         *
         * @param storeCode The Gamebase supported store's code.
         * @return a builder for chaining
         */
        @Deprecated
        public Builder setStoreCode(String storeCode) {
            mStoreCode = storeCode;
            return this;
        }

        /**
         * Sets the server zone type.
         *
         * <p>An invalid zone type is logged and ignored.
         *
         * @param zoneType The Gamebase Server zone type.
         * @return a builder for chaining
         */
        @Deprecated
        public Builder setZoneType(String zoneType) {
            if (!ServerZoneType.isValid(zoneType)) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See " + ServerZoneType.class.getCanonicalName());
                return this;
            }
            mZoneType = zoneType;
            return this;
        }

        /**
         * Sets the push type.
         *
         * @param pushType The push type of Gamebase push, such as "FCM".
         * @return a builder for chaining
         */
        public Builder setPushType(String pushType) {
            mPushType = pushType;
            return this;
        }
    }
}

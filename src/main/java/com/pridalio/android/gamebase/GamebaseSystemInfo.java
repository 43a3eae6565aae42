/*
 * Holds app and device facts for the SDK in one shared instance, reached through getInstance.
 * Initialization feeds it the app id, version, engine, API version and zone through setters, and
 * initialize supplies the Context and language that the device getters need. The country code is
 * worked out once and kept in memory. The device key and guest UUID are also kept in shared
 * preferences. Each store code change is validated and reported to the registered
 * OnSystemInfoListener objects as either a changed result or a wrong-change result.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.DeviceInfo;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ServerZoneType;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.config.ConfigReader;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.OnSystemInfoListener;

import java.util.concurrent.CopyOnWriteArraySet;

public final class GamebaseSystemInfo {
    private static final String TAG = "GamebaseSystemInfo";

    private boolean debugMode;
    private String appId;
    private String appVersion;
    private String storeCode;
    private String zoneType;
    private String guestUuid;
    private String countryCode;
    private String deviceKey;
    private Context applicationContext;
    private GamebaseConfiguration configuration;
    private GamebaseLanguage gamebaseLanguage;
    private String gameEngine;
    private String serverApiVersion;
    /**
     * A copy-on-write set, so notifyListeners iterates a snapshot: adding or removing a listener
     * inside a callback does not disturb the current pass. Adding an equal listener twice keeps
     * one entry.
     */
    private CopyOnWriteArraySet<OnSystemInfoListener> onSystemInfoListeners;

    /**
     * Manifest meta-data key. When it has a value, that value replaces the zone-based server
     * address in getServerUrl.
     */
    static final String SERVER_URL_KEY = "com.pridalio.gamebase.server.url";

    private GamebaseSystemInfo() {
        debugMode = false;
        onSystemInfoListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Hands the same result object to each registered listener, one after another, on the calling
     * thread.
     */
    private <T> void notifyListeners(T result) {
        for (OnSystemInfoListener onSystemInfoListener : onSystemInfoListeners) {
            onSystemInfoListener.onSystemInfoData(result);
        }
    }

    private void notifyStoreCodeChanged(String prevStoreCode, String nextStoreCode) {
        GamebaseSystemInfoStoreCodeChangedResult result = new GamebaseSystemInfoStoreCodeChangedResult(prevStoreCode, nextStoreCode);
        notifyListeners(result);
    }

    /**
     * A store code counts as valid only when the launching info holds a non-empty IAP id for it. A
     * null id, an empty id or any exception gives false.
     */
    private boolean isStoreCodeValid(String storeCode) {
        try {
            final String iapId = LaunchingManager.getInstance().getLaunchingInfo().getIapId(storeCode);

            if (iapId == null || iapId.equals("")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.w(TAG, "[Exception] Store app id in IAP Console is not valid : " + e.getMessage());
        }

        return false;
    }

    private void notifyWrongStoreCodeChanged(String prevStoreCode, String nextStoreCode) {
        GamebaseSystemInfoWrongChangedStoreCode result = new GamebaseSystemInfoWrongChangedStoreCode(prevStoreCode, nextStoreCode);
        notifyListeners(result);
    }

    public static GamebaseSystemInfo getInstance() {
        return InstanceHolder.instance;
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addOnSystemInfoListener(final OnSystemInfoListener listener) {
        this.onSystemInfoListeners.add(listener);
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    void setServerApiVersion(String apiVersion) {
        this.serverApiVersion = apiVersion;
    }

    /**
     * A code equal to the current one, ignoring case, does nothing and sends no event. A non-empty
     * code is accepted unchecked while GamebaseCore is not initialized, and afterwards only if
     * isStoreCodeValid passes; an accepted code sends a changed result carrying the old and new
     * codes. A null, empty or rejected code leaves the field unchanged, logs a warning and sends a
     * wrong-change result, with null passed on as the text "null".
     */
    protected void setStoreCode(String storeCode) {
        final String prevStoreCode = this.storeCode;
        final String nextStoreCode = storeCode;

        if (prevStoreCode != null && prevStoreCode.equalsIgnoreCase(nextStoreCode)) {
            return;
        }

        if (nextStoreCode != null && !nextStoreCode.equalsIgnoreCase("")) {
            if (!GamebaseCore.getInstance().isInitialized() || isStoreCodeValid(nextStoreCode)) {
                this.storeCode = nextStoreCode;

                notifyStoreCodeChanged(prevStoreCode, nextStoreCode);

                return;
            }
        }

        String nullStoreCode = nextStoreCode == null ? "null" : nextStoreCode;

        Logger.w(TAG, "Set store code to '" + nullStoreCode + "'. But there is no information in TOAST IAP Console.");

        notifyWrongStoreCodeChanged(prevStoreCode, nullStoreCode);
    }

    void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Get application name
     *
     * @return application name
     */
    public String getAppName() {
        return PushUtil.getAppName(applicationContext);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getCarrierCode() {
        return DeviceInfo.getCarrierCode(applicationContext);
    }

    public String getCarrierName() {
        return DeviceInfo.getNetworkOperatorName(applicationContext);
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Needs setConfiguration to have run first. The configuration falls back to the device
     * language when no display language was set.
     */
    public String getConfigurationLanguageCode() {
        return configuration.getDisplayLanguageCode();
    }

    /**
     * Computed once and then cached: the SIM country first, then the locale country, then "ZZ"
     * when both are empty. The result is upper-cased, so a SIM value of "kr" is stored as "KR".
     */
    public String getCountryCode() {
        if (countryCode == null || countryCode.equals("")) {
            // 1. Get country code using SIM country code
            String simCountryCode = DeviceInfo.getSimCountryCode(applicationContext);
            Logger.v(TAG, "Country code from SIM: " + simCountryCode);

            // 2. If the SIM has no country code, get country code using locale.
            String countryCode;
            if (simCountryCode == null || simCountryCode.equals("")) {
                countryCode = DeviceInfo.getLocaleCountryCode();
                Logger.v(TAG, "Country code from locale: " + countryCode);
            } else {
                countryCode = simCountryCode;
            }

            this.countryCode = (countryCode == null || countryCode.equals("")) ? "ZZ" : countryCode.toUpperCase();
        }
        Logger.v(TAG, "Country code: " + countryCode);
        return countryCode;
    }

    public String getCountryCodeOfDevice() {
        String countryCode = DeviceInfo.getLocaleCountryCode();

        return ((countryCode == null || countryCode.equals("")) ? "ZZ" : countryCode.toUpperCase());
    }

    public String getCountryCodeOfUSIM() {
        String usimCountryCode = DeviceInfo.getSimCountryCode(applicationContext);

        return ((usimCountryCode == null || usimCountryCode.equals("")) ? "ZZ" : usimCountryCode.toUpperCase());
    }

    /**
     * Looks in order at the in-memory field, the "device_key" preference, the Android ID, then a
     * fresh UUID. A newly derived key is written to preferences so it stays the same across
     * launches.
     */
    public String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + deviceKey);
            if (deviceKey == null) {
                deviceKey = DeviceInfo.getAndroidId(applicationContext);
                Logger.i(TAG, "generate by android id device key: " + deviceKey);
                if (deviceKey == null) {
                    deviceKey = Utility.generateUuid();
                    Logger.i(TAG, "generate by UUID device key: " + deviceKey);
                }
                PreferencesUtil.putString("device_key", deviceKey);
            }
        }
        Logger.i(TAG, "device key: " + deviceKey);

        return deviceKey;
    }

    public String getDeviceLanguageCode() {
        return DeviceInfo.getLanguageCode();
    }

    public String getDeviceModel() {
        return DeviceInfo.getDeviceModel();
    }

    /**
     * Uses gamebaseLanguage directly, so initialize must have supplied it; getGamebaseLanguage is
     * the path with a fallback.
     */
    public String getDisplayLanguageCode() {
        return gamebaseLanguage.getDisplayLanguageCode();
    }

    public String getGameEngine() {
        return gameEngine;
    }

    /**
     * Before initialize, it logs an error and returns a new default GamebaseLanguage on each call
     * without storing it.
     */
    public GamebaseLanguage getGamebaseLanguage() {
        GamebaseLanguage language = gamebaseLanguage;
        if (language == null) {
            Logger.e(TAG, "Initialize Gamebase First");
            language = new GamebaseLanguage();
        }
        return language;
    }

    /**
     * Same load-or-create order as getDeviceKey: memory, then the "guest_uuid" preference, then a
     * new UUID that is saved for later calls.
     */
    public String getGuestUUID() {
        if (guestUuid == null) {
            guestUuid = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + guestUuid);
            if (guestUuid == null) {
                guestUuid = Utility.generateUuid();
                Logger.i(TAG, "generate guest UUID: " + guestUuid);
                PreferencesUtil.putString("guest_uuid", guestUuid);
            }
        }
        Logger.i(TAG, "guest UUID: " + guestUuid);
        return guestUuid;
    }

    public String getNetworkName() {
        return NetworkManager.getNetworkName(applicationContext);
    }

    public String getNetworkOperatorName() {
        return DeviceInfo.getNetworkOperatorName(applicationContext);
    }

    public String getOsCode() {
        return "Android";
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public String getSDKVersion() {
        return "2.27.0";
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * The zone's server; the app's meta-data key {@value #SERVER_URL_KEY}, when set, names the server
     * in its place.
     */
    public String getServerUrl() {
        // A non-null meta-data value is returned at once and skips the zone lookup.
        String serverUrl = ConfigReader.INSTANCE.read(applicationContext, SERVER_URL_KEY, (String) null, false).getFirst();
        if (serverUrl != null) {
            return serverUrl;
        }

        final String zoneType = getZoneType();

        // getZoneType has already normalized the zone, so only "beta" and "alpha" choose their own
        // hosts; every other zone gets the default host.
        switch (zoneType) {
            case "beta":
                serverUrl = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
                break;
            case "alpha":
                serverUrl = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";
                break;
            default:
                serverUrl = "wss://gslb-gamebase-lh.cloud.pridalio.com:11443/lh";
        }

        return serverUrl;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Rewrites the field in place: null, empty, or a value that is neither a service zone nor a
     * test zone becomes "real", so a rejected zone is lost after the first call.
     */
    public String getZoneType() {
        if (zoneType == null || zoneType.isEmpty()) {
            zoneType = "real";
        }

        if (!ServerZoneType.isServiceZone(zoneType) && !ServerZoneType.isTestZone(zoneType)) {
            zoneType = "real";
        }

        return zoneType;
    }

    /**
     * Must run before the Context-based getters and getDisplayLanguageCode, since
     * applicationContext and gamebaseLanguage stay null until then.
     */
    public void initialize(Context applicationContext, GamebaseLanguage gamebaseLanguage) {
        this.applicationContext = applicationContext;
        this.gamebaseLanguage = gamebaseLanguage;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void removeAllOnSystemInfoListener() {
        this.onSystemInfoListeners.clear();
    }

    public void removeOnSystemInfoListener(final OnSystemInfoListener listener) {
        this.onSystemInfoListeners.remove(listener);
    }

    public void setConfiguration(GamebaseConfiguration config) {
        this.configuration = config;
    }

    /**
     * The instance is built the first time getInstance touches this holder class. Class
     * initialization runs only once, so all callers share one object.
     */
    private static class InstanceHolder {
        private static final GamebaseSystemInfo instance = new GamebaseSystemInfo();
    }
}

package com.pridalio.android.gamebase.base.push;

/**
 * What the push module is set up with: the push app key from launching, the push type and the
 * zone type from the configuration.
 */
public class GamebaseToastPushInitSettings {
    private final String appKey;
    private final String pushType;
    private final String zoneType;

    public GamebaseToastPushInitSettings(String appKey, String pushType, String zoneType) {
        this.appKey = appKey;
        this.pushType = pushType;
        this.zoneType = zoneType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPushType() {
        return pushType;
    }

    public String getZoneType() {
        return zoneType;
    }
}

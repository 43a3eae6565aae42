package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pridalio.android.telephony.TelephonyInfo;

/**
 * Device values that need a context; the telephony ones come from TelephonyInfo.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * The network operator code (MCC+MNC), e.g. "45005".
     */
    public static String getCarrierCode(final Context context) {
        return context == null ? null : TelephonyInfo.getNetworkOperator(context);
    }

    public static String getNetworkOperatorName(final Context context) {
        return context == null ? null : TelephonyInfo.getNetworkOperatorName(context);
    }

    public static String getSimCountryCode(final Context context) {
        return context == null ? null : TelephonyInfo.getSimCountryIso(context);
    }

    public static String getAndroidId(final Context context) {
        return context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return com.pridalio.android.device.DeviceInfo.getDeviceModel();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}

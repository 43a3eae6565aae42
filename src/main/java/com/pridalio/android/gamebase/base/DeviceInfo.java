package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.pridalio.android.telephony.TelephonyInfo;

import java.util.Locale;

/**
 * Device values from the context, the default locale and the build; the telephony ones come
 * from TelephonyInfo.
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

    public static String getLocaleCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The language with its country, e.g. "ko_KR", or the language alone when there is no country.
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}

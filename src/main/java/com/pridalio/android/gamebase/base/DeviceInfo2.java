package com.pridalio.android.gamebase.base;

import android.os.Build;

import java.util.Locale;

/**
 * Device values from the default locale and the build.
 */
public final class DeviceInfo2 {
    private DeviceInfo2() {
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

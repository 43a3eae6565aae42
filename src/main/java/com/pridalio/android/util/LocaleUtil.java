/*
 * Reads the country and language codes of the default locale anew at every call.
 */
package com.pridalio.android.util;

import java.util.Locale;

public class LocaleUtil {

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}

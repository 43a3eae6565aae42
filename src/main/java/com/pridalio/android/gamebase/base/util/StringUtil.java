package com.pridalio.android.gamebase.base.util;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(final CharSequence text) {
        return isNullOrEmpty(text);
    }

    /**
     * Upper-cases the first character: "fcm" gives "Fcm".
     */
    public static String capitalize(final String text) {
        if (isNullOrEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
    }
}

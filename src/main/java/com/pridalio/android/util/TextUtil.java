/*
 * Null and zero length both count as empty; emptyStringIfNull replaces only null with "".
 */
package com.pridalio.android.util;

public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String emptyStringIfNull(String text) {
        return text == null ? "" : text;
    }
}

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

    /**
     * True for a JavaScript name such as "showInfo" or "app.showInfo", the only callback form that
     * may be put into a javascript: call.
     */
    public static boolean isJavaScriptName(final String text) {
        return text != null && text.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    /**
     * Escapes a value for a double-quoted JavaScript string literal: quotes, backslashes, line
     * breaks and the two Unicode line separators. Null stays null.
     */
    public static String escapeJavaScriptString(final String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c == '\n') {
                builder.append("\\n");
            } else if (c == '\r') {
                builder.append("\\r");
            } else if (c == 0x2028 || c == 0x2029) {
                builder.append("\\u").append(Integer.toHexString(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

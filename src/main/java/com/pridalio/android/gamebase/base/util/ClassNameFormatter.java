package com.pridalio.android.gamebase.base.util;

public final class ClassNameFormatter {
    private ClassNameFormatter() {
    }

    /**
     * The class-name suffix for a lower-case name: "gg" gives "Gg".
     */
    public static String toSuffix(final String name) {
        return StringUtil.capitalize(name);
    }
}

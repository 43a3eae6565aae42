/*
 * Validation reports instead of throwing: a caller checks the returned GamebaseException and
 * passes it on, while a null return means go on. Both errors share this class's DOMAIN and the
 * INVALID_PARAMETER code.
 */
package com.pridalio.android.gamebase.base;

/**
 * Returns an INVALID_PARAMETER exception naming the parameter, or null when it is valid.
 */
public final class ParameterValidator {
    private static final String DOMAIN = "com.pridalio.android.gamebase.base.ParameterValidator";

    private ParameterValidator() {
    }

    public static GamebaseException validateNotNull(final Object value, final String name) {
        return value != null ? null
                : GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, name + " is null");
    }

    public static GamebaseException validateNotEmpty(final String value, final String name) {
        // An empty string fails like null, while whitespace-only text passes.
        return value != null && !value.isEmpty() ? null
                : GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, name + " is null or empty");
    }
}

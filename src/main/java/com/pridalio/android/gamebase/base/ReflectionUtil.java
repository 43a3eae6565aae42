/*
 * Loads and initializes a class by its fully qualified name, or throws ClassNotFoundException.
 */
package com.pridalio.android.gamebase.base;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    public static Class<?> findClass(final String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
}

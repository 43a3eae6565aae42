/*
 * Null-aware equality: two nulls are equal, and a null never equals a non-null.
 */
package com.pridalio.android.util;

public class ObjectUtil {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

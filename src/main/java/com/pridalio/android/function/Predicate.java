/*
 * Tests one value and answers true or false.
 */
package com.pridalio.android.function;

public interface Predicate<T> {
    boolean test(T t);
}

/*
 * Takes two values and returns nothing; a callback shape for callers.
 */
package com.pridalio.android.function;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}

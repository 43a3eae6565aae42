package com.pridalio.android.gamebase.base.error;

/**
 * Receives the errors that ErrorReporter would otherwise throw.
 */
public interface ErrorListener {
    void onError(RuntimeException error);
}

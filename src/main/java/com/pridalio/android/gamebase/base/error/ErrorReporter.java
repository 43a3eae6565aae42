package com.pridalio.android.gamebase.base.error;

/**
 * Throws a reported error, unless a listener is set to receive it instead.
 */
public class ErrorReporter {
    private ErrorListener listener;

    public void setListener(final ErrorListener listener) {
        this.listener = listener;
    }

    public void report(final RuntimeException error) {
        if (listener != null) {
            listener.onError(error);
        } else {
            throw error;
        }
    }
}

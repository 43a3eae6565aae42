/*
 * Checked exception carrying a message and an optional cause; the one-argument constructor passes
 * a null cause.
 */
package com.pridalio.android.toastgb.iap;

public class ToastGbInProgressException extends Exception {
    private static final long serialVersionUID = 5104584094985224824L;

    public ToastGbInProgressException(String message) {
        this(message, null);
    }

    public ToastGbInProgressException(String message, Throwable cause) {
        super(message, cause);
    }
}

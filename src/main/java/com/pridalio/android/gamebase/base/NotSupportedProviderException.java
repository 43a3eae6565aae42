/*
 * A checked exception with only a message and an optional cause, no domain or code.
 */
package com.pridalio.android.gamebase.base;

public class NotSupportedProviderException extends Exception {
    public NotSupportedProviderException(final String message) {
        super(message);
    }

    public NotSupportedProviderException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

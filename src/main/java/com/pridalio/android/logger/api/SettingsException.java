package com.pridalio.android.logger.api;

/**
 * Settings that could not be fetched or read.
 */
public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Each constant carries a fixed integer, returned by getCode: 0 for success and 1 to 3 for the
 * failures.
 */
package com.pridalio.android.unity.core;

/**
 * Result codes of every engine action's reply.
 */
public enum CommonPluginResultCode {
    SUCCESS(0),
    INVALID_PARAMETER(1),
    NOT_SUPPORTED_URI(2),
    PLUGIN_INTERNAL_ERROR(3);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

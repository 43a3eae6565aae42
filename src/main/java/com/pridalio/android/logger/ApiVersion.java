package com.pridalio.android.logger;

/**
 * Versions of the log and settings APIs; the name is a segment of their URL paths.
 */
public enum ApiVersion {
    V2
}

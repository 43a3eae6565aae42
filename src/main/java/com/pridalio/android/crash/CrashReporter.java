package com.pridalio.android.crash;

/**
 * Watches for crashes of one kind and sends each one.
 */
public interface CrashReporter {
    void start();

    boolean isHandlingCrash();
}

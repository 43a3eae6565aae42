package com.pridalio.android.crash;

/**
 * Sends a crash report; returns once it is sent or has failed.
 */
public interface CrashSender {
    void send(CrashReport crashReport);
}

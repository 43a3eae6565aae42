package com.pridalio.android.crash;

/**
 * Turns a crash into the text of its dump.
 */
public interface CrashDumpGenerator {
    String generate(Throwable throwable);
}

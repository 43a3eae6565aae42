package com.pridalio.android.crash.ndk;

/**
 * The native crash handler: writes a dump under the given path and tells the listener.
 */
interface NativeCrashApi {
    boolean initialize(String dumpPath, NativeCrashListener listener);

    void dispose();
}

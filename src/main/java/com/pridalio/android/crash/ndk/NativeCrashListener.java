package com.pridalio.android.crash.ndk;

/**
 * Told the path of the dump file of a native crash.
 */
interface NativeCrashListener {
    void onNativeCrash(String dumpPath);
}

package com.pridalio.android.crash.ndk;

import java.io.File;

/**
 * The directory where the native crash handler writes its dump files.
 */
interface DumpDirectorySource {
    File getCrashDumpDirectory();
}

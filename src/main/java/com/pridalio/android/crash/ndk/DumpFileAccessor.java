package com.pridalio.android.crash.ndk;

import java.io.File;

/**
 * Reads and deletes native crash dump files.
 */
interface DumpFileAccessor {
    byte[] readFile(File file);

    boolean deleteFile(File file);
}

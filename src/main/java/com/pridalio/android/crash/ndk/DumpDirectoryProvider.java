/*
 * Returns the native crash dump directory beneath the storage directory and creates it if it is
 * missing. It returns null when any level of the directory cannot be created.
 */
package com.pridalio.android.crash.ndk;

import com.pridalio.android.storage.Storage;

import java.io.File;

/**
 * 덤프 디렉토리 제공자.
 *
 */
class DumpDirectoryProvider implements DumpDirectorySource {
    private static final String NATIVE_DIR = "toast/native";

    private final Storage storage;

    DumpDirectoryProvider(Storage storage) {
        this.storage = storage;
    }

    private File getNativeDir() {
        return new File(storage.getDirectory(), NATIVE_DIR);
    }

    @Override
    public File getCrashDumpDirectory() {
        File nativeDir = getNativeDir();
        // A regular file at this path also fails isDirectory(), so mkdirs() is attempted and
        // fails, and null is returned.
        if (!nativeDir.isDirectory()) {
            if (!nativeDir.mkdirs()) {
                return null;
            }
        }

        File crashDumpDir = new File(nativeDir, "crash/dump");
        // exists() is true for a file as well as a directory, so an existing entry at this path is
        // returned without checking its type.
        if (crashDumpDir.exists() || crashDumpDir.mkdirs()) {
            return crashDumpDir;
        }

        return null;
    }
}

/*
 * Supplies the app's internal files directory as storage, creating it when absent. getDirectory
 * passes context.getFilesDir() through ensureDirectory, which returns null and logs when the
 * directory is null or cannot be created.
 */
package com.pridalio.android.storage;

import android.content.Context;

import com.pridalio.android.ToastLog;

import java.io.File;

public class FileStore implements Storage {

    private final static String TAG = "FileStore";

    private final Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    private File ensureDirectory(File directory) {
        if (directory != null) {
            if (directory.exists() || directory.mkdirs()) {
                return directory;
            } else {
                ToastLog.w(TAG, "Couldn't create file.");
            }
        } else {
            ToastLog.d(TAG, "Null file.");
        }
        return null;
    }

    @Override
    public File getDirectory() {
        return ensureDirectory(context.getFilesDir());
    }
}

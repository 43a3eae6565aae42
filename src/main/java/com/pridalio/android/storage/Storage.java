/*
 * Exposes a single directory as a File, supplied by each implementation.
 */
package com.pridalio.android.storage;

import java.io.File;

public interface Storage {
    File getDirectory();
}

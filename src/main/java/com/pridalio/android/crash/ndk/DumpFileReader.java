/*
 * Reads a whole dump file into memory and deletes files. Failures are reported by returning null
 * or false rather than by throwing.
 */
package com.pridalio.android.crash.ndk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 덤프 파일 리더 (기본 구현).
 *
 */
class DumpFileReader implements DumpFileAccessor {
    /**
     * Close errors are swallowed so that the finally block cannot replace the read result with an
     * exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                /* Do nothing */
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte file, for example,
     * arrives as 1024, 1024 and 452 bytes. An empty file gives an empty array, not null.
     */
    private static byte[] readStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }

        return out.toByteArray();
    }

    @Override
    public byte[] readFile(File file) {
        // Starts as null so that closeQuietly skips the close when the FileInputStream constructor
        // throws.
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    @Override
    public boolean deleteFile(File file) {
        // A missing file returns false without any delete attempt.
        return file.exists() && file.delete();
    }
}

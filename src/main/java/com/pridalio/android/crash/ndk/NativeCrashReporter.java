/*
 * Reports native crashes through dump files. start() resolves the dump directory, deletes leftover
 * .dmp files, and hands the directory's canonical path and a listener to the crash API. When a
 * crash is signalled with a dump path, the listener raises handlingCrash, reads the file, wraps it
 * in a CrashReport, sends it, deletes the file and then clears the flag. The API, directory
 * source, reader and sender are injected, and newDefaultReporter wires in the file-backed and JNI
 * ones.
 */
package com.pridalio.android.crash.ndk;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crash.CrashReport;
import com.pridalio.android.crash.CrashReporter;
import com.pridalio.android.crash.CrashSender;
import com.pridalio.android.storage.FileStore;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NDK 크래시 리포터.
 *
 */
public class NativeCrashReporter implements CrashReporter {
    private static final String TAG = "NativeCrashReporter";
    private final NativeCrashApi crashApi;
    private final DumpDirectorySource dumpDirectoryProvider;
    private final DumpFileAccessor dumpFileReader;
    private final CrashSender reporter;
    /**
     * Atomic so that the flag set inside the crash callback can be read by isHandlingCrash from
     * any thread.
     */
    private final AtomicBoolean handlingCrash;

    NativeCrashReporter(NativeCrashApi crashApi,
                        DumpDirectorySource dumpDirectoryProvider,
                        DumpFileAccessor dumpFileReader,
                        CrashSender reporter) {
        this.crashApi = crashApi;
        this.dumpDirectoryProvider = dumpDirectoryProvider;
        this.dumpFileReader = dumpFileReader;
        this.reporter = reporter;
        this.handlingCrash = new AtomicBoolean(false);
    }

    /**
     * 기본 구현체 생성.
     *
     * @param context  컨텍스트
     * @param reporter 크래시 전송 객체
     * @return NDK 크래시 리포터 인스턴스
     */
    public static CrashReporter newDefaultReporter(Context context, CrashSender reporter) {
        // FileStore serves as the Storage under which DumpDirectoryProvider places the dump
        // directory.
        final FileStore storage = new FileStore(context);
        return new NativeCrashReporter(new JniNativeCrashApi(),
                new DumpDirectoryProvider(storage),
                new DumpFileReader(), reporter);
    }

    /**
     * 덤프 디렉토리의 .dmp 파일을 삭제한다.
     *
     * @param dumpDirectory 덤프 디렉토리
     */
    private void deleteDumpFiles(File dumpDirectory) {
        // Only regular files whose names end in .dmp are removed. For example, a.dmp is deleted
        // while a.txt and subdirectories are kept. A failed delete is logged, and the loop goes on
        // with the next file.
        for (File dumpFile : dumpDirectory.listFiles()) {
            if (dumpFile.isDirectory()) {
                continue;
            }

            if (!dumpFile.getName().endsWith(".dmp")) {
                continue;
            }

            if (dumpFile.delete()) {
                ToastLog.d(TAG, "Dump file has been deleted: " + dumpFile.getName());
            } else {
                ToastLog.e(TAG, "Failed to delete dump file.");
            }
        }
    }

    /**
     * 특정 경로의 덤프 파일을 전송한다.
     *
     * @param dumpPath 덤프 파일 경로
     */
    private void reportDump(String dumpPath) {
        final File dumpFile = new File(dumpPath);
        // Returns without sending, so nothing is reported for this crash.
        if (!dumpFile.exists()) {
            ToastLog.e(TAG, "Dump file does not exist.");
            return;
        }

        final byte[] dumpFileContents = dumpFileReader.readFile(dumpFile);
        // A read failure also skips sending, and the file is left in place.
        if (dumpFileContents == null) {
            ToastLog.e(TAG, "Dump file reading failed.");
            return;
        }

        // The raw file bytes go into the dump data, tagged with the native style and symbol method
        // so they can be told apart from Java reports.
        final CrashReport crashReport = CrashReport.newBuilder()
                .setLogMessage("Native uncaught exception.")
                .setCrashStyle("android-cpp")
                .setCrashSymbolMethod("breakpad")
                .setCrashDumpData(dumpFileContents)
                .build();

        // 덤프 파일을 전송한다.
        reporter.send(crashReport);

        // 덤프 파일을 삭제한다.
        if (dumpFileReader.deleteFile(dumpFile)) {
            // The file is deleted only after send() returns, so a dump is never removed before it
            // has been handed off.
            ToastLog.d(TAG, "Dump file has been deleted: " + dumpFile.getName());
        } else {
            ToastLog.e(TAG, "Failed to delete dump file.");
        }
    }

    /**
     * 크래시 리포터를 시작한다.
     */
    @Override
    public void start() {
        File dumpDirectory = dumpDirectoryProvider.getCrashDumpDirectory();
        if (dumpDirectory == null) {
            return;
        }

        try {
            // Dumps left from earlier runs are removed without being reported, before the native
            // handler is installed.
            deleteDumpFiles(dumpDirectory);

            NativeCrashListener listener = new NativeCrashListener() {
                @Override
                public void onNativeCrash(String dumpPath) {
                    // The flag is raised for the whole read-send-delete sequence so that
                    // isHandlingCrash reports true while it runs.
                    handlingCrash.set(true);
                    reportDump(dumpPath);
                    handlingCrash.set(false);
                }
            };

            // getCanonicalPath() can throw IOException, which is caught below.
            if (!crashApi.initialize(dumpDirectory.getCanonicalPath(), listener)) {
                // A false return means the library or the native handler is unavailable. The
                // reporter then stays inactive without throwing.
                ToastLog.w(TAG, "No native crash handler: native crashes are not reported.");
            }
        } catch (IOException e) {
            ToastLog.e(TAG, "Failed to initialize native crash reporter.", e);
        }
    }

    @Override
    public boolean isHandlingCrash() {
        return handlingCrash.get();
    }
}

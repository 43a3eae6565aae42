/*
 * Robolectric tests of crash reporting. A Java exception handed to the default uncaught handler
 * must reach the collector stub as a fatal crash log that carries the adapter's extra data and the
 * stack trace, and must then be passed on to the handler that was installed before. The native
 * reporter, started where its native library cannot load, must still delete leftover dump files
 * and log that no native handler is available.
 */
package com.pridalio.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.crash.ndk.NativeCrashReporter;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.stubs.LogCollectorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void uncaughtExceptionIsSentAsCrashLogAndHandedOn() throws Exception {
        // Starts the collector stub that awaitLog reads from later in the test.
        LogCollectorServer collector = LoggerTestSupport.start();
        ToastLogger.setCrashDataAdapter(() -> Collections.<String, Object>singletonMap("lastScene", "boss"));
        RuntimeException crash = new RuntimeException("boss fight");

        // Calls the installed handler directly instead of throwing, so the test thread survives
        // the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // Waits up to 10000 ms for a log whose message is the exception's toString, that is, its
        // class name, a colon and its message.
        JSONObject log = collector.awaitLog("logMessage", "java.lang.RuntimeException: boss fight", 10000);
        assertEquals("CRASH", log.getString("logType"));
        assertEquals("FATAL", log.getString("logLevel"));
        assertEquals("android-java", log.getString("crashStyle"));
        assertEquals("boss", log.getString("lastScene"));
        // The dump holds the stack trace, so it names this test class as the place where the
        // exception was created.
        assertTrue(log.getString("crashDumpData").contains("CrashReporterTest"));
        assertTrue(LoggerTestSupport.previousHandlerCrashes.contains(crash));
    }

    @Test
    public void nativeReporterStartsWithoutItsLibraryAndSaysSo() throws Exception {
        File dumps = new File(RuntimeEnvironment.getApplication().getFilesDir(), "toast/native/crash/dump");
        // mkdirs returns false when the directory already exists, so isDirectory keeps the check
        // passing on a rerun.
        assertTrue(dumps.mkdirs() || dumps.isDirectory());
        File oldDump = new File(dumps, "old.dmp");
        assertTrue(oldDump.createNewFile());

        // The callback throws, so any report that reaches it fails the test.
        NativeCrashReporter.newDefaultReporter(RuntimeEnvironment.getApplication(), report -> {
            throw new AssertionError("nothing crashed");
        }).start();

        assertFalse(oldDump.exists());
        boolean said = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeCrashReporter")) {
            said |= item.msg.contains("No native crash handler");
        }
        assertTrue(said);
    }
}

/*
 * Checks the Gamebase.Logger facade against a local log collector that setUp starts through
 * LoggerTestSupport, with the logger initialized on the collector's app key before each test. One
 * test sends a log at each level, with user fields and a format string, and reads each back from
 * the collector by its message. The other installs a LoggerListener, logs the same message twice
 * and waits for the save, success and duplicate-filter events. Both tests reset on ToastLogger
 * what they set through Gamebase.Logger: the user field and the listener.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.stubs.LogCollectorServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerTest {

    /**
     * Upper bound in milliseconds for each wait on the collector or on the listener's events.
     */
    private static final long WAIT = 10000;

    private LogCollectorServer collector;

    @Before
    public void setUp() throws Exception {
        collector = LoggerTestSupport.start();
        Gamebase.Logger.initialize(RuntimeEnvironment.getApplication(),
                LoggerConfiguration.newBuilder(LoggerTestSupport.APP_KEY).build());
    }

    @Test
    public void eachLevelWithMessageFieldsAndFormatReachesTheCollector() throws Exception {
        // A user field set once is carried by each later log; the info log is checked for gbGuild
        // "west".
        Gamebase.Logger.setUserField("gbGuild", "west");
        Gamebase.Logger.debug("gb debug");
        Gamebase.Logger.info("gb info", Collections.singletonMap("gbStage", "4"));
        // The arguments fill the format, so "gb %s %d" with "warn" and 9 becomes "gb warn 9", the
        // text the collector is searched for.
        Gamebase.Logger.warn("gb %s %d", "warn", 9);
        Gamebase.Logger.error("gb error");
        // A null field value reaches the collector as the string "null".
        Gamebase.Logger.fatal("gb fatal", Collections.singletonMap("gbKind", (String) null));

        assertEquals("DEBUG", collector.awaitLog("logMessage", "gb debug", WAIT).getString("logLevel"));
        JSONObject info = collector.awaitLog("logMessage", "gb info", WAIT);
        assertEquals("INFO", info.getString("logLevel"));
        assertEquals("4", info.getString("gbStage"));
        assertEquals("west", info.getString("gbGuild"));
        assertEquals(LoggerTestSupport.APP_KEY, info.getString("appKey"));
        assertEquals("WARN", collector.awaitLog("logMessage", "gb warn 9", WAIT).getString("logLevel"));
        assertEquals("ERROR", collector.awaitLog("logMessage", "gb error", WAIT).getString("logLevel"));
        JSONObject fatal = collector.awaitLog("logMessage", "gb fatal", WAIT);
        assertEquals("FATAL", fatal.getString("logLevel"));
        assertEquals("null", fatal.getString("gbKind"));
        // Setting the field to null resets it so later tests' logs do not carry gbGuild.
        ToastLogger.setUserField("gbGuild", null);
    }

    @Test
    public void listenerHearsOfSaveAndSuccessInGamebaseTypes() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            private void record(String event, LogEntry log) {
                // Only this test's message counts, as other logs may reach the same listener.
                if (log.toString().contains("gb listened")) {
                    events.add(event);
                }
            }

            @Override
            public void onSave(LogEntry logEntry) {
                record("save", logEntry);
            }

            @Override
            public void onSuccess(LogEntry logEntry) {
                record("success", logEntry);
            }

            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                record("filter " + logFilter, logEntry);
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException exception) {
                record("error", logEntry);
            }
        });
        try {
            // The same message twice: the second is caught by DuplicateLogFilter, giving "filter
            // DuplicateLogFilter" alongside the first one's save and success.
            Gamebase.Logger.info("gb listened");
            Gamebase.Logger.info("gb listened");
            long end = System.currentTimeMillis() + WAIT;
            // Polls every 20 ms until three events arrived or WAIT ran out; the assertion message
            // prints the events that did arrive.
            while (events.size() < 3 && System.currentTimeMillis() < end) {
                TimeUnit.MILLISECONDS.sleep(20);
            }
            assertTrue(events.toString(), events.containsAll(
                    java.util.Arrays.asList("save", "success", "filter DuplicateLogFilter")));
        } finally {
            // Resetting the listener in finally keeps later tests' logs from reaching this one.
            ToastLogger.setLoggerListener(null);
        }
    }
}

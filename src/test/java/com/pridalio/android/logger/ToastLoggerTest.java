/*
 * Checks ToastLogger and per-key Logger instances end to end against a local log collector that
 * LoggerTestSupport starts once for the run. Each test logs, then blocks in awaitLog until a log
 * with the given logMessage arrives and inspects its JSON fields. The loggers and the collector
 * outlive a single test, so logs of earlier tests may still be in flight. For that reason every
 * test looks logs up by a message of its own, and the listener test ignores other messages. Filter
 * tests register extra app keys on the collector with their own filter settings and expect an
 * instance logger for that key to apply them.
 */
package com.pridalio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.stubs.LogCollectorServer;

import org.json.JSONArray;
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
public class ToastLoggerTest {

    /**
     * Ten seconds in milliseconds, used by each awaitLog and by the listener's polling loop.
     */
    private static final long WAIT = 10000;

    private LogCollectorServer collector;

    @Before
    public void setUp() throws Exception {
        // Only the first call makes the collector and initializes ToastLogger; later calls
        // re-point the app's meta-data and run ToastSdk.initialize again.
        collector = LoggerTestSupport.start();
    }

    @Test
    public void eachLevelWithMessageFieldsAndFormatReachesTheCollector() throws Exception {
        ToastLogger.debug("level debug");
        ToastLogger.info("level info", Collections.<String, Object>singletonMap("stage", "3"));
        // The format arguments are applied first, so the message looked up is "level warn 7".
        ToastLogger.warn("level %s %d", "warn", 7);
        ToastLogger.error("level error");
        ToastLogger.fatal("level fatal");

        assertEquals("DEBUG", collector.awaitLog("logMessage", "level debug", WAIT).getString("logLevel"));
        JSONObject info = collector.awaitLog("logMessage", "level info", WAIT);
        assertEquals("INFO", info.getString("logLevel"));
        assertEquals("3", info.getString("stage"));
        // Static ToastLogger calls give no log type, and the sent log carries NORMAL.
        assertEquals("NORMAL", info.getString("logType"));
        assertEquals(LoggerTestSupport.APP_KEY, info.getString("appKey"));
        assertEquals("WARN", collector.awaitLog("logMessage", "level warn 7", WAIT).getString("logLevel"));
        assertEquals("ERROR", collector.awaitLog("logMessage", "level error", WAIT).getString("logLevel"));
        assertEquals("FATAL", collector.awaitLog("logMessage", "level fatal", WAIT).getString("logLevel"));
    }

    @Test
    public void userFieldsReachTheSentLogAndTheLogsOwnFieldsWin() throws Exception {
        ToastLogger.setUserField("guild", "north");
        // stage is set here as a user field and also given in the log's own fields below, to show
        // which one wins.
        ToastLogger.setUserField("stage", "1");
        ToastLogger.info("with user fields", Collections.<String, Object>singletonMap("stage", "2"));

        JSONObject log = collector.awaitLog("logMessage", "with user fields", WAIT);
        assertEquals("north", log.getString("guild"));
        // The log's own value 2 replaces the user field's 1.
        assertEquals("2", log.getString("stage"));
        // Set back to null so later tests, which share the process-wide ToastLogger, do not see
        // these fields.
        ToastLogger.setUserField("guild", null);
        ToastLogger.setUserField("stage", null);
    }

    @Test
    public void reportSendsTheExceptionWithItsStackTrace() throws Exception {
        ToastLogger.report("payment screen", new IllegalStateException("no card"),
                Collections.<String, Object>singletonMap("screen", "pay"));

        JSONObject log = collector.awaitLog("logMessage", "payment screen", WAIT);
        assertEquals("ERROR", log.getString("logLevel"));
        assertEquals("pay", log.getString("screen"));
        // crashDumpData holds the stack trace text, whose first line names the exception class and
        // its message.
        assertTrue(log.getString("crashDumpData").contains("IllegalStateException: no card"));
    }

    @Test
    public void listenerIsToldOfSaveSuccessFilterAndError() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        ToastLogger.setLoggerListener(new ToastLoggerListener() {
            // Logs of other tests that are still on their way are left out.
            private void record(String event, LogEntry log) {
                // A null message is let through because the third log below has none; any other
                // message belongs to another test.
                if (log.getLogMessage() == null || log.getLogMessage().equals("listened")) {
                    events.add(event + " " + log.getLogMessage());
                }
            }

            @Override
            public void onSave(LogEntry log) {
                record("save", log);
            }

            @Override
            public void onSuccess(LogEntry log) {
                record("success", log);
            }

            @Override
            public void onFilter(LogEntry log, LogFilter filter) {
                record("filter " + filter.getName(), log);
            }

            @Override
            public void onError(LogEntry log, Exception error) {
                record("error", log);
            }
        });
        try {
            // The second identical log falls inside the 60000 ms duplicate window configured for
            // APP_KEY, so it is filtered instead of saved.
            ToastLogger.info("listened");
            ToastLogger.info("listened");
            // The null-message log is expected to be saved and then fail to send.
            ToastLogger.info((String) null);
            long end = System.currentTimeMillis() + WAIT;
            // Five events are expected; polling stops when they are in or when WAIT runs out.
            while (events.size() < 5 && System.currentTimeMillis() < end) {
                TimeUnit.MILLISECONDS.sleep(20);
            }
            // Order matters: save comes before success, the duplicate is only filtered and never
            // saved, and the null log is saved and then errors.
            assertEquals(java.util.Arrays.asList("save listened", "success listened",
                    "filter DuplicateLogFilter listened", "save null", "error null"), events);
        } finally {
            // Cleared in finally so a failed assertion does not leave this listener recording
            // during later tests.
            ToastLogger.setLoggerListener(null);
        }
    }

    @Test
    public void settingsTurnOnTheFiltersOfAnInstanceLogger() throws Exception {
        // For this key the level filter is on at WARN, the type filter is on for CHEAT, and the
        // duplicate filter uses a 60000 ms window.
        collector.addApp("filtered-key", LoggerTestSupport.filters("WARN", true,
                new JSONArray().put("CHEAT"), true, true, 60000));
        Logger logger = LoggerManager.getInstance().newLogger(RuntimeEnvironment.getApplication(),
                new LoggerConfiguration.Builder().setAppKey("filtered-key").build());

        logger.info("GAME", "below the level", null);
        logger.error("CHEAT", "denied type", null);
        logger.warn("GAME", "said twice", null);
        logger.warn("GAME", "said twice", null);
        // The fatal log is awaited as a marker before the earlier logs are counted.
        logger.fatal("GAME", "last", null);

        assertNotNull(collector.awaitLog("logMessage", "last", WAIT));
        // INFO is below the WARN level, so nothing with this message may arrive.
        assertEquals(0, collector.count("logMessage", "below the level"));
        assertEquals(0, collector.count("logMessage", "denied type"));
        // The second identical warn falls in the duplicate window, leaving exactly one.
        assertEquals(1, collector.count("logMessage", "said twice"));
    }

    @Test
    public void instanceLoggerLogsWithItsUserFieldAndIsMadeOncePerKey() throws Exception {
        // This key is registered with no filter settings.
        collector.addApp("instance-key", null);
        LoggerConfiguration configuration = new LoggerConfiguration.Builder().setAppKey("instance-key").build();
        Logger logger = LoggerManager.getInstance().newLogger(RuntimeEnvironment.getApplication(), configuration);
        logger.setUserField("server", "eu-1");
        logger.info("INSTANCE", "from the instance", null);

        JSONObject log = collector.awaitLog("logMessage", "from the instance", WAIT);
        assertEquals("instance-key", log.getString("appKey"));
        // The first argument of an instance logger's call becomes the logType.
        assertEquals("INSTANCE", log.getString("logType"));
        assertEquals("eu-1", log.getString("server"));
        // LoggerManager returns the same logger it made for this app key.
        assertEquals(logger, LoggerManager.getInstance().getLogger("instance-key"));
        try {
            // A second newLogger for an existing key is expected to throw IllegalStateException.
            LoggerManager.getInstance().newLogger(RuntimeEnvironment.getApplication(), configuration);
            throw new AssertionError("a second logger for one key was made");
        } catch (IllegalStateException expected) {
            // one logger per app key
        }
    }
}

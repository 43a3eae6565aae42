package com.pridalio.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.ToastUnity;
import com.pridalio.stubs.LogCollectorServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToastUnityTest {

    /**
     * Upper bound in milliseconds for every wait on the collector or on engine callbacks; 10000 is
     * ten seconds.
     */
    private static final long WAIT = 10000;

    private LogCollectorServer collector;

    @Before
    public void setUp() throws Exception {
        // Sets the activity UnityPlayer reports as current before any message is handled.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        collector = LoggerTestSupport.start();
    }

    /** Plays the engine: sends one message and returns the reply's body. */
    private static JSONObject send(String uri, JSONObject payload) throws Exception {
        // The header's transactionId must come back unchanged in the reply, which send() asserts
        // for every call.
        JSONObject message = new JSONObject().put("uri", uri)
                .put("header", new JSONObject().put("transactionId", "tx-1"));
        // A null payload leaves the key out entirely, so a test can send a message with no payload
        // at all.
        if (payload != null) {
            message.put("payload", payload);
        }
        JSONObject reply = new JSONObject(ToastUnity.unityMessage(message.toString()));
        assertEquals("tx-1", reply.getJSONObject("header").getString("transactionId"));
        return reply.getJSONObject("body");
    }

    /**
     * Result code alone; the assertions treat 0 as success.
     */
    private static int code(String uri, JSONObject payload) throws Exception {
        return send(uri, payload).getInt("resultCode");
    }

    @Test
    public void everyLoggerUriDoesItsWork() throws Exception {
        assertEquals(0, code("toast://logger/initialize", new JSONObject()
                .put("projectKey", LoggerTestSupport.APP_KEY).put("serviceZone", "REAL")));
        assertEquals(0, code("toast://logger/setUserField", new JSONObject().put("key", "engine").put("value", "unity")));
        assertEquals(0, code("toast://logger/log", new JSONObject().put("level", "warn")
                .put("message", "from the engine").put("userFields", new JSONObject().put("map", "forest"))));
        assertEquals(0, code("toast://logger/exception", new JSONObject().put("logLevel", "ERROR")
                .put("logType", "EXCEPTION").put("message", "engine exception").put("dmpData", "at Game.Update()")));

        // The level arrives upper-cased (warn becomes WARN), the message's userFields are
        // flattened into the log's top level, and the engine=unity field set earlier is attached
        // as well.
        JSONObject log = collector.awaitLog("logMessage", "from the engine", WAIT);
        assertEquals("WARN", log.getString("logLevel"));
        assertEquals("forest", log.getString("map"));
        assertEquals("unity", log.getString("engine"));
        // An exception log carries crashStyle unity-cs, the dump text as crashDumpData, and the
        // engine's transaction id.
        JSONObject exception = collector.awaitLog("logMessage", "engine exception", WAIT);
        assertEquals("unity-cs", exception.getString("crashStyle"));
        assertEquals("at Game.Update()", exception.getString("crashDumpData"));
        assertEquals("tx-1", exception.getString("transactionId"));
        ToastLogger.setUserField("engine", null);

        // Registers a second project key with the collector before a logger for it is initialized
        // through a URI carrying that key.
        collector.addApp("unity-project", null);
        assertEquals(0, code("toast://logger/unity-project/initialize", new JSONObject()
                .put("projectKey", "unity-project").put("setting", "DEFAULT").put("serviceZone", "REAL")));
        // The integer 42 reaches the log as the string "42", as asserted below.
        assertEquals(0, code("toast://logger/unity-project/setUserField", new JSONObject()
                .put("key", "build").put("value", 42)));
        assertEquals(0, code("toast://logger/unity-project/log", new JSONObject().put("type", "PLAY")
                .put("level", "info").put("message", "instance from the engine")));
        JSONObject instanceLog = collector.awaitLog("logMessage", "instance from the engine", WAIT);
        assertEquals("unity-project", instanceLog.getString("appKey"));
        assertEquals("PLAY", instanceLog.getString("logType"));
        assertEquals("42", instanceLog.getString("build"));
    }

    @Test
    public void unknownUriMissingParameterAndMissingLoggerGetTheirCodes() throws Exception {
        // A URI with no matching route gives code 2 with isSuccessful false; a missing message,
        // missing value or missing payload gives 1; a project key with no initialized logger gives
        // 100.
        JSONObject unknown = send("toast://logger/unknown/action/here", new JSONObject());
        assertEquals(2, unknown.getInt("resultCode"));
        assertEquals(false, unknown.getBoolean("isSuccessful"));
        assertEquals(1, code("toast://logger/log", new JSONObject().put("level", "INFO")));
        assertEquals(1, code("toast://logger/setUserField", new JSONObject().put("key", "k")));
        assertEquals(1, code("toast://logger/initialize", null));
        assertEquals(100, code("toast://logger/no-such-project/log", new JSONObject()
                .put("type", "PLAY").put("level", "INFO").put("message", "lost")));
    }

    @Test
    public void listenerCallbacksReachTheEngine() throws Exception {
        // sentMessages is static, so messages from earlier tests are cleared before counting.
        UnityPlayer.sentMessages.clear();
        assertEquals(0, code("toast://logger/setLoggerListener", new JSONObject()
                .put("gameObjectName", "LoggerObject").put("onSave", "OnSave").put("onSuccess", "OnSuccess")
                .put("onFilter", "OnFilter").put("onError", "OnError")));
        try {
            ToastLogger.info("heard by the engine");
            List<String> methods = new ArrayList<>();
            long end = System.currentTimeMillis() + WAIT;
            // Polls every 20 ms, rebuilding the list from scratch each pass, until two callbacks
            // for this log appear or WAIT runs out.
            while (methods.size() < 2 && System.currentTimeMillis() < end) {
                TimeUnit.MILLISECONDS.sleep(20);
                methods.clear();
                // Iterates over a copy made by toArray rather than the live list while callbacks
                // may still be arriving.
                for (String[] sent : UnityPlayer.sentMessages.toArray(new String[0][])) {
                    // Each recorded message is game object name, method name and JSON text, whose
                    // body holds the log under "log".
                    JSONObject body = new JSONObject(sent[2]).getJSONObject("body");
                    if ("heard by the engine".equals(body.getJSONObject("log").optString("logMessage"))) {
                        assertEquals("LoggerObject", sent[0]);
                        methods.add(sent[1]);
                    }
                }
            }
            // Expects exactly OnSave and then OnSuccess for this log, in that order.
            assertEquals(java.util.Arrays.asList("OnSave", "OnSuccess"), methods);
        } finally {
            // Runs in finally so the listener is reset even when an assertion fails.
            ToastLogger.setLoggerListener(null);
        }
    }
}

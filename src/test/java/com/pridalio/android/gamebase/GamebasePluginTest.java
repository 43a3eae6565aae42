/*
 * Checks the engine-side plug-ins by messages. Before each test Gamebase is initialized,
 * UnityPlayer.currentActivity is set to the test's activity, and five plug-ins are registered with
 * UnityMessageReceiver. message builds the engine's JSON envelope and send posts it
 * asynchronously. reply waits for the answer with a given scheme in UnityPlayer.sentMessages and
 * removes it, so the next reply with that scheme is a new one. The tests cover the push, terms,
 * web view, util and logger schemes and the handling of an empty or unknown message.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.unity.communicator.UnityMessageReceiver;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.stubs.push.FcmProvider;
import com.pridalio.stubs.push.PushApiServer;
import com.pridalio.stubs.LogCollectorServer;
import com.pridalio.stubs.gamebase.FeatureApis;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Plays the game engine: each plug-in is created by its class name through UnityMessageReceiver,
 * messages go in through it, and replies and events come out to UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePluginTest {
    /**
     * The activity the plug-ins act on; the shadow checks read dialogs and started activities from
     * it.
     */
    private Activity activity;

    @Before
    public void enginePlugins() throws Exception {
        GamebaseTestSupport.initialize();
        activity = GamebaseTestSupport.activity();
        // Set before the plug-ins are created, so they see the test's activity as the engine's
        // current one.
        UnityPlayer.currentActivity = activity;
        for (String plugin : new String[] {"Push", "Terms", "Webview", "Util", "Logger"}) {
            // Each name becomes a class name: "Push" gives
            // com.pridalio.android.gamebase.plugin.GamebasePushPlugin.
            UnityMessageReceiver.initialize("com.pridalio.android.gamebase.plugin.Gamebase" + plugin + "Plugin");
        }
        // Drops whatever was sent during setup, so each test's replies are its own.
        UnityPlayer.sentMessages.clear();
    }

    /** The engine's message, with handle 1, its reply to go to Gamebase.OnMessage. */
    private static String message(String scheme, Object jsonData, Object extraData) throws JSONException {
        return new JSONObject().put("scheme", scheme).put("handle", 1)
                .putOpt("jsonData", jsonData == null ? null : jsonData.toString())
                .putOpt("extraData", extraData == null ? null : extraData.toString())
                .put("gameObjectName", "Gamebase").put("responseMethodName", "OnMessage").toString();
    }

    private static void send(String scheme, Object jsonData, Object extraData) throws JSONException {
        // getAsync gives no answer; a reply, if any, arrives later in UnityPlayer.sentMessages.
        UnityMessageReceiver.getAsync(message(scheme, jsonData, extraData));
    }

    private static String[] sent(String scheme) {
        // The list is locked while it is walked, so a reply added from another thread does not
        // break the loop.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] sent : UnityPlayer.sentMessages) {
                // Each entry is game object, method and message; a reply is matched by its
                // scheme's text in the message JSON.
                if (sent[2].contains("\"scheme\":\"" + scheme + "\"")) {
                    return sent;
                }
            }
        }
        return null;
    }

    /** The first message with the scheme sent to the engine's Gamebase.OnMessage, waited for. */
    private static JSONObject reply(final String scheme) throws JSONException {
        // Waits until a match exists, then looks it up again, since the lambda keeps nothing.
        LoggerTestSupport.await(() -> sent(scheme) != null);
        String[] sent = sent(scheme);
        // Removing it lets a later call find a second reply with the same scheme, as the terms
        // test needs.
        UnityPlayer.sentMessages.remove(sent);
        assertEquals("Gamebase.OnMessage", sent[0] + "." + sent[1]);
        return new JSONObject(sent[2]);
    }

    private static JSONObject data(JSONObject reply) throws JSONException {
        // Fails with the whole reply printed if it carries gamebaseError; jsonData is JSON text
        // and is parsed a second time.
        assertFalse(reply.toString(), reply.has("gamebaseError"));
        return new JSONObject(reply.getString("jsonData"));
    }

    @Test
    public void pushMessagesRegisterQueryAndKeepTheOptions() throws Exception {
        // The push server of type FCM from GamebasePushTest, stopped in finally.
        PushApiServer pushServer = GamebasePushTest.startPushOfTypeFcm(RuntimeEnvironment.getApplication());
        try {
            GamebaseTestSupport.login(activity, true);
            // Only adAgreementNight is set, and queryPush reports adAgreement as false.
            send("gamebase://registerPush", new JSONObject().put("pushEnabled", true).put("adAgreementNight", true), null);
            assertFalse(reply("gamebase://registerPush").has("gamebaseError"));
            send("gamebase://queryPush", null, null);
            JSONObject push = data(reply("gamebase://queryPush"));
            assertTrue(push.getBoolean("pushEnabled"));
            assertFalse(push.getBoolean("adAgreement"));
            send("gamebase://queryTokenInfo", null, null);
            assertEquals(FcmProvider.getToken(activity), data(reply("gamebase://queryTokenInfo")).getString("token"));

            // The notification options travel in extraData; getSync then returns the kept options
            // straight away as a JSON string.
            send("gamebase://registerPushWithOption", new JSONObject().put("pushEnabled", false),
                    new JSONObject().put("foregroundEnabled", true).put("badgeEnabled", false).put("priority", 1));
            assertFalse(reply("gamebase://registerPushWithOption").has("gamebaseError"));
            JSONObject options = new JSONObject(UnityMessageReceiver.getSync(message("gamebase://getNotificationOptions", null, null)));
            assertTrue(options.getBoolean("foregroundEnabled"));
            assertFalse(options.getBoolean("badgeEnabled"));
        } finally {
            pushServer.stop();
        }
    }

    @Test
    public void termsMessagesShowUpdateAndQueryAndABadUpdateIsAnsweredOnce() throws Exception {
        // Turns on terms with a url in the server's feature settings and reinitializes below so
        // launching carries them; finally turns them off again.
        FeatureApis.Features features = GamebaseTestSupport.server().app(APP_ID).features;
        features.showTermsFlag = true;
        features.termsUrl = "https://example.com/terms";
        try {
            GamebaseTestSupport.initialize(GamebaseTestSupport.configuration(APP_ID).build());
            GamebaseTestSupport.login(activity, true);
            send("gamebase://showTermsView", null, null);
            GamebaseWebViewTest.idle();
            // Agreeing to all and closing the popup web view answers showTermsView; its data is
            // JSON text with agreePush "ALL".
            GamebaseWebViewTest.agreeAllAndClose(GamebaseWebViewTest.popupWebView(activity));
            assertEquals("ALL", new JSONObject(data(reply("gamebase://showTermsView")).getString("data")).getString("agreePush"));

            // Two contents, seq 1 agreed and seq 2 not; queryTerms returns them in that order.
            send("gamebase://updateTerms", new JSONObject().put("termsSeq", 1).put("termsVersion", "1.0").put("contents",
                    new JSONArray().put(new JSONObject().put("termsContentSeq", 1).put("agreed", true))
                            .put(new JSONObject().put("termsContentSeq", 2).put("agreed", false))), null);
            assertFalse(reply("gamebase://updateTerms").has("gamebaseError"));
            send("gamebase://queryTerms", null, null);
            JSONArray contents = data(reply("gamebase://queryTerms")).getJSONArray("contents");
            assertTrue(contents.getJSONObject(0).getBoolean("agreed"));
            assertFalse(contents.getJSONObject(1).getBoolean("agreed"));

            // A JSON array where an object is expected is refused with code 4; after idling, no
            // second updateTerms reply has arrived, so the bad update is answered once.
            send("gamebase://updateTerms", "[]", null);
            assertEquals(4, new JSONObject(reply("gamebase://updateTerms").getString("gamebaseError")).getInt("code"));
            GamebaseWebViewTest.idle();
            assertNull(sent("gamebase://updateTerms"));
        } finally {
            features.showTermsFlag = false;
            features.termsUrl = null;
        }
    }

    @Test
    public void webViewMessagesOpenTellTheSchemeEventAndClose() throws Exception {
        send("gamebase://showWebView", new JSONObject().put("url", "https://example.com/event")
                        .put("configuration", new JSONObject().put("title", "Event").put("colorA", 255)),
                new JSONObject().put("schemeList", new JSONArray().put("mygame://")).put("schemeEvent", 7));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The shadow only records the start, so the page is built from the same intent to run it.
        ActivityController<GamebaseWebViewActivity> page =
                Robolectric.buildActivity(GamebaseWebViewActivity.class, started.intent).setup();
        WebView webView = page.get().findViewById(R.id.webview);
        assertEquals("https://example.com/event", shadowOf(webView).getLastLoadedUrl());
        // Navigating to a listed scheme sends schemeEvent with handle 7, the schemeEvent value,
        // and the full URL as jsonData.
        GamebaseWebViewTest.navigate(webView, "mygame://reward?id=7");
        JSONObject event = reply("gamebase://schemeEvent");
        assertEquals(7, event.getInt("handle"));
        assertEquals("mygame://reward?id=7", event.getString("jsonData"));

        // closeWebView finishes the page; the showWebView reply comes only after onActivityResult
        // passes the page's result code back, and it carries extraData "7".
        send("gamebase://closeWebView", null, null);
        GamebaseWebViewTest.idle();
        assertTrue(page.get().isFinishing());
        Gamebase.onActivityResult(started.requestCode, shadowOf(page.get()).getResultCode(), null);
        JSONObject closed = reply("gamebase://showWebView");
        assertEquals("7", closed.getString("extraData"));
        assertFalse(closed.has("gamebaseError"));

        // openWebBrowser takes the url as plain jsonData and starts an ordinary activity, not one
        // for a result.
        send("gamebase://openWebBrowser", "https://example.com/news", null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    public void utilMessagesShowToastsAndAlertsAndAnswerTheAlertsButton() throws Exception {
        send("gamebase://showToastWithType", new JSONObject().put("message", "Saved").put("duration", 1), null);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        send("gamebase://showAlert", new JSONObject().put("title", "Title").put("message", "Message"), null);
        assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // showAlertEvent sends no reply until the button is pressed; the null check before the
        // click shows this.
        send("gamebase://showAlertEvent", new JSONObject().put("title", "Gift").put("message", "Take it"), null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Take it", shadowOf(alert).getMessage().toString());
        assertNull(sent("gamebase://showAlertEvent"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(reply("gamebase://showAlertEvent").has("gamebaseError"));
    }

    @Test
    public void loggerMessagesLogWithTheirFieldsAndTheListenerHearsTheirEvents() throws Exception {
        // Starts the log collector; loggerInitialize then runs with crash reporting off and zone
        // "real".
        LogCollectorServer collector = LoggerTestSupport.start();
        send("gamebase://loggerInitialize", new JSONObject().put("appKey", LoggerTestSupport.APP_KEY)
                .put("enableCrashReporter", false).put("zoneType", "real"), null);
        // With the listener set, the logger's events come back as the schemes
        // loggerListenerOnSave, loggerListenerOnSuccess and loggerListenerOnFilter.
        send("gamebase://loggerSetListener", null, null);
        try {
            send("gamebase://loggerSetUserField", new JSONObject().put("key", "engineGuild").put("value", "east"), null);
            for (String level : new String[] {"Debug", "Info", "Warn", "Error", "Fatal"}) {
                // The "100%" in each message has to reach the collector unchanged, since the
                // collector is searched for the exact text; the numeric engineStage 4 arrives as
                // the string "4".
                send("gamebase://logger" + level, new JSONObject().put("message", "engine " + level + " 100%")
                        .put("userFields", new JSONObject().put("engineStage", 4)), null);
                JSONObject log = collector.awaitLog("logMessage", "engine " + level + " 100%", 10000);
                assertEquals(level.toUpperCase(), log.getString("logLevel"));
                assertEquals("4", log.getString("engineStage"));
                assertEquals("east", log.getString("engineGuild"));
            }
            // Repeats the loop's last message, so DuplicateLogFilter catches it and the OnFilter
            // reply names that filter in extraData.
            send("gamebase://loggerFatal", new JSONObject().put("message", "engine Fatal 100%")
                    .put("userFields", new JSONObject().put("engineStage", 4)), null);

            assertTrue(reply("gamebase://loggerListenerOnSave").getString("jsonData").contains("engine"));
            assertEquals(1, reply("gamebase://loggerListenerOnSuccess").getInt("handle"));
            assertEquals("DuplicateLogFilter", reply("gamebase://loggerListenerOnFilter").getString("extraData"));
        } finally {
            ToastLogger.setLoggerListener(null);
            ToastLogger.setUserField("engineGuild", null);
        }
    }

    @Test
    public void anEmptyMessageOrAnUnknownSchemeIsAnsweredWithNothingOrAnEmptyString() throws Exception {
        // An empty message and an unknown scheme: getSync returns "" and, once idle, neither call
        // has sent anything to the engine.
        UnityMessageReceiver.getAsync("");
        assertEquals("", UnityMessageReceiver.getSync(""));
        UnityMessageReceiver.getAsync(message("gamebase://noSuchCall", null, null));
        assertEquals("", UnityMessageReceiver.getSync(message("gamebase://noSuchCall", null, null)));
        GamebaseWebViewTest.idle();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}

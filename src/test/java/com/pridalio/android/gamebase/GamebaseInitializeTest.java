/*
 * Drives Gamebase.initialize under Robolectric against the launching server from
 * GamebaseTestSupport.server(), and checks three things: the callback it delivers through a
 * Result, the global state it leaves behind (isInitialized, launching status, sandbox flag) and
 * the popups a launching status brings up. awaitDialog finds each popup and click presses its
 * button. answerStartedActivity answers the screen that button started for a result through
 * Gamebase.onActivityResult, and that answer lets initialization go on to its callback. Each test
 * first sets up the server's app, then initializes, then steps through the dialogs in the order
 * the code shows them.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.logger.LoggerTestSupport.metaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.stubs.gamebase.LaunchingApis;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {

    @Test
    public void initializeAnswersTheLaunchingInfo() throws Exception {
        // The assertions below read the server's default app: status 200, an "iap" app key of
        // APP_ID plus "-iap", and no sandbox.
        GamebaseTestSupport.server();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(GamebaseTestSupport.activity(),
                GamebaseTestSupport.configuration(GamebaseTestSupport.APP_ID).build(), result);

        // await waits for the callback; a null error means initialize succeeded and result.data
        // holds the launching info.
        assertNull(result.await().error);
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, result.data.getStatus().getCode());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals(GamebaseTestSupport.APP_ID + "-iap", Gamebase.Launching.getLaunchingInformations().getAppKey("iap"));
        assertFalse(Gamebase.isSandbox());
    }

    @Test
    public void initializeBeforeTheAppIsActivatedFailsWith32() throws Exception {
        GamebaseTestSupport.server();
        // withoutCoreField runs the block with the core's appContext field cleared, and initialize
        // then answers with error code 32.
        GamebaseTestSupport.withoutCoreField("appContext", () -> {
            Result<LaunchingInfo> result = new Result<>();
            Gamebase.initialize(GamebaseTestSupport.activity(),
                    GamebaseTestSupport.configuration(GamebaseTestSupport.APP_ID).build(), result);
            assertEquals(32, result.await().error.getCode());
        });
    }

    @Test
    public void initializeWithTheServerDownFailsWithASocketError() throws Exception {
        GamebaseTestSupport.server();
        int closedPort;
        // Binding port 0 on loopback gets a free port, and closing the socket at once leaves
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // The server URL meta-data now points a WebSocket at that closed port, so the connection
        // fails and the error code is 110.
        metaData(RuntimeEnvironment.getApplication()).putString(GamebaseSystemInfo.SERVER_URL_KEY, "ws://127.0.0.1:" + closedPort + "/lh");
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(GamebaseTestSupport.activity(),
                GamebaseTestSupport.configuration(GamebaseTestSupport.APP_ID).build(), result);

        assertEquals(110, result.await().error.getCode());
        // Draining the main looper after the error lets any second callback run; calls staying at
        // 1 shows the callback came once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, result.calls.get());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void anUnregisteredClientVersionShowsTheUpdatePopupThenFails() throws Exception {
        LaunchingApis.App app = GamebaseTestSupport.server().app("old-client-app");
        // The server's app now lists only client version 2.0.0, so this client's version is not
        // registered and the update popup shows.
        app.clientVersions.add("2.0.0");
        Activity activity = GamebaseTestSupport.activity();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, GamebaseTestSupport.configuration("old-client-app").build(), result);

        // The popup's positive button starts the market with the app's install URL under request
        // code 38291; answering it lets initialize fail with 8001, whose "updateInfo" extra is
        // JSON with the same installUrl.
        click(awaitDialog(null), AlertDialog.BUTTON_POSITIVE);
        Intent market = answerStartedActivity(activity, 38291);
        assertEquals(app.installUrl, market.getDataString());

        assertEquals(8001, result.await().error.getCode());
        assertEquals(app.installUrl, new JSONObject(result.error.getExtraString("updateInfo")).getString("installUrl"));
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void aNoticeAndAMaintenanceShowTheirPagesBeforeTheCallback() throws Exception {
        LaunchingApis.App app = GamebaseTestSupport.server().app("maintenance-app");
        // Status 303 with both a notice and a maintenance: the notice dialog comes first, then the
        // maintenance dialog, and only then the callback, which still succeeds.
        app.statusCode = 303;
        app.statusMessage = "Maintenance";
        app.maintenance = new HashMap<String, Object>();
        app.maintenance.put("pageTypeCode", "DEFAULT");
        app.notice = new HashMap<String, Object>();
        app.notice.put("title", "News");
        app.notice.put("url", "https://127.0.0.1/notice");
        Activity activity = GamebaseTestSupport.activity();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, GamebaseTestSupport.configuration("maintenance-app").build(), result);

        AlertDialog notice = awaitDialog(null);
        // The notice's negative button opens the notice url under request code 38293.
        click(notice, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://127.0.0.1/notice", answerStartedActivity(activity, 38293).getDataString());

        // Passing the notice makes awaitDialog wait for a newer dialog instead of returning the
        // notice again.
        AlertDialog maintenance = awaitDialog(notice);
        assertEquals("Maintenance", shadowOf(maintenance).getMessage().toString());
        assertEquals("Show details", maintenance.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // "Show details" starts WebViewActivity under request code 38292.
        click(maintenance, AlertDialog.BUTTON_POSITIVE);
        Intent page = answerStartedActivity(activity, 38292);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        assertNull(result.await().error);
        assertEquals(303, result.data.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());

        // The maintenance ends: the next check (the one login and mapping make) asks the server,
        // not the cache, and the observers hear the new status.
        GamebaseTestSupport.Heard observer = new GamebaseTestSupport.Heard();
        Gamebase.addObserver(observer);
        app.statusCode = 200;
        Result<LaunchingStatus> status = new Result<>();
        GamebaseCore.getInstance().launchingManager.requestLaunchingStatus(status);
        assertEquals(200, status.await().data.getCode());
        // The first event the observer hears is of type "launching" with the new code 200.
        ObserverData launching = observer.next();
        Gamebase.removeObserver(observer);
        assertEquals("launching", launching.type);
        assertEquals(200, launching.code);
    }

    @Test
    public void aRequiredUpdateOfASandboxAppOpensTheMarketBeforeTheCallback() throws Exception {
        LaunchingApis.App app = GamebaseTestSupport.server().app("sandbox-app");
        // Status 300 on a SANDBOX app: the popup opens the market, then the callback delivers
        // status 300, isSandbox turns true and a toast announces the sandbox.
        app.statusCode = 300;
        app.statusMessage = "Update required";
        app.typeCode = "SANDBOX";
        Activity activity = GamebaseTestSupport.activity();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, GamebaseTestSupport.configuration("sandbox-app").build(), result);

        click(awaitDialog(null), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.installUrl, answerStartedActivity(activity, 38291).getDataString());

        assertEquals(300, result.await().data.getStatus().getCode());
        assertTrue(Gamebase.isSandbox());
        assertEquals("Sandbox environment...", ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog awaitDialog(final AlertDialog previous) {
        LoggerTestSupport.await(new LoggerTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Robolectric's latest dialog stays the one already handled until a new one shows,
                // so a dialog equal to previous does not count; pass null for the first dialog of
                // a flow.
                return ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog() != previous;
            }
        });
        // await has returned, so the latest dialog is non-null and is the new one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, such as starting the next screen,
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the popup started for a result, answered back through Gamebase.onActivityResult. */
    private static Intent answerStartedActivity(Activity activity, int requestCode) {
        // The request code tells which popup started the screen; answering with RESULT_CANCELED
        // and null data is enough for the flow to go on.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Gamebase.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        return started.intent;
    }
}

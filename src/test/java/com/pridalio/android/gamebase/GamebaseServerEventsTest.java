/*
 * Tests how Gamebase passes server-side events to the game. A heartbeat that finds the user
 * banned, or finds its session gone, notifies observers with type "heartbeat" and a code. A
 * kickout pushed by the server logs the user out, opens KickoutAlertActivity, and reaches the
 * registered server-push event handler once the dialog is done. Both tests log a guest into the
 * shared static Gamebase and change the server's state; the heartbeat test takes its ban and
 * observer back out and logs out at the end.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.stubs.gamebase.GamebaseServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GamebaseServerEventsTest {

    @Test
    public void theHeartbeatTellsObserversOfABanAndOfAnInvalidToken() throws Exception {
        GamebaseTestSupport.initialize();
        GamebaseServer server = GamebaseTestSupport.server();
        GamebaseTestSupport.login(GamebaseTestSupport.activity(), true);
        String userId = Gamebase.getUserID();
        GamebaseTestSupport.Heard observer = new GamebaseTestSupport.Heard();
        Gamebase.addObserver(observer);
        // The heartbeat's two-minute tick, at once.
        Method tick = GamebaseHeartbeat.class.getDeclaredMethod("onHeartbeat");
        tick.setAccessible(true);

        // The ban entry for this user is what the heartbeat finds. It is removed in finally, so it
        // does not outlive the test even when invoke or next throws.
        server.bannedUsers.put(userId, new JSONObject());
        ObserverData banned;
        try {
            tick.invoke(GamebaseHeartbeat.getInstance());
            banned = observer.next();
        } finally {
            server.bannedUsers.remove(userId);
        }
        // A ban arrives as type "heartbeat" with code 7 and the message "You have been banned.".
        assertEquals("heartbeat", banned.type);
        assertEquals(7, banned.code);
        assertEquals("You have been banned.", banned.message);

        // Removing the session for the current access token makes that token unknown to the
        // server, so the next heartbeat reports code 6.
        server.sessions.remove(Gamebase.getAccessToken());
        tick.invoke(GamebaseHeartbeat.getInstance());
        assertEquals(6, observer.<ObserverData>next().code);
        Gamebase.removeObserver(observer);
        // Logs out so later tests begin logged out; this does nothing if the user is already gone.
        GamebaseTestSupport.login(GamebaseTestSupport.activity(), false);
    }

    @Test
    public void aKickoutLogsOutShowsItsAlertAndThenReachesTheGame() throws Exception {
        GamebaseTestSupport.initialize();
        GamebaseTestSupport.login(GamebaseTestSupport.activity(), true);
        GamebaseTestSupport.Heard event = new GamebaseTestSupport.Heard();
        Gamebase.addServerPushEvent(event);

        // Popup messages are keyed by language, with "en" as the default; the dialog shows that
        // entry's "message".
        JSONObject messages = new JSONObject().put("en", new JSONObject().put("title", "Bye").put("message", "Logged in elsewhere"));
        GamebaseTestSupport.server().push(new JSONObject().put("type", "kickout").put("stamp", UUID.randomUUID().toString())
                .put("data", "elsewhere").put("isLogout", true)
                .put("popupMap", new JSONObject().put("defaultLanguage", "en").put("messages", messages)));

        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The alert activity starts and the user ID clears asynchronously, so the test waits until
        // both have happened.
        LoggerTestSupport.await(new LoggerTestSupport.Condition() {
            @Override
            public boolean holds() {
                return app.peekNextStartedActivity() != null && Gamebase.getUserID() == null;
            }
        });
        Intent alert = app.getNextStartedActivity();
        assertEquals(KickoutAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertNull(Gamebase.getUserID());

        // setup creates, starts and resumes the activity, which shows the dialog that
        // getLatestAlertDialog then finds.
        ActivityController<KickoutAlertActivity> controller = Robolectric.buildActivity(KickoutAlertActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logged in elsewhere", shadowOf(dialog).getMessage().toString());
        // The positive button is pressed and the activity is taken down before event.next() waits
        // for the kickout message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();

        ServerPushEventMessage message = event.next();
        Gamebase.removeServerPushEvent(event);
        assertEquals("kickout", message.type);
        assertEquals("elsewhere", message.data);
    }
}

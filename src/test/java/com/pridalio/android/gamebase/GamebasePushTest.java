/*
 * Tests Gamebase push against a local push API server and the FCM provider: before each test the
 * server is started and Gamebase is initialized with push type "fcm", and after each test the
 * server is stopped. One test registers push with agreement flags and notification options, then
 * reads them back through queryPush, queryTokenInfo and getNotificationOptions. Another clears the
 * core's push field and checks the not-initialized answer. The last delivers an FCM message and
 * follows it through receipt, click and button-action events, heard in order by a
 * GamebaseTestSupport.Heard handler.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.GamebaseTestSupport.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationClickActivity;
import com.pridalio.android.push.PushTestSupport;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.ToastNotificationOptions;
import com.pridalio.stubs.push.FcmProvider;
import com.pridalio.stubs.push.PushApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest {
    private Application app;
    private PushApiServer pushServer;
    private Activity activity;

    /**
     * Runs before each test. The work is in the static startPushOfTypeFcm, which takes the
     * Application, so it can be called without an instance of this class.
     */
    @Before
    public void pushOfTypeFcm() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pushServer = startPushOfTypeFcm(app);
        activity = GamebaseTestSupport.activity();
    }

    /** The push stand-in started for the app, and Gamebase initialized with push type FCM. */
    static PushApiServer startPushOfTypeFcm(Application app) throws Exception {
        // The push server is started before Gamebase initializes. initialize(configuration) always
        // initializes again, unlike the no-argument initialize, so the "fcm" push type takes
        // effect even when an earlier test left Gamebase initialized.
        PushApiServer pushServer = PushTestSupport.start(app);
        GamebaseTestSupport.initialize(GamebaseTestSupport.configuration(APP_ID)
                .setPushType("fcm")
                .build());
        return pushServer;
    }

    @After
    public void stopPushServer() {
        // Stopping in @After frees the server even when a test fails; @Before starts a new one for
        // the next test.
        pushServer.stop();
    }

    @Test
    public void registeredPushIsQueriedWithItsTokenAndNotificationOptions() {
        // The token info is checked against Gamebase.getUserID(), so a guest is logged in first;
        // login(activity, true) does nothing when someone is already logged in.
        GamebaseTestSupport.login(activity, true);
        Result<Void> register = new Result<>();
        // The three flags come back from queryPush as pushEnabled, adAgreement and
        // adAgreementNight, in that order, as the assertions below check: true, false, true.
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, true), register);
        assertNull(register.await().error);

        Result<PushConfiguration> query = new Result<>();
        Gamebase.Push.queryPush(activity, query);
        assertNull(query.await().error);
        assertTrue(query.data.pushEnabled);
        assertFalse(query.data.adAgreement);
        assertTrue(query.data.adAgreementNight);

        Result<GamebasePushTokenInfo> token = new Result<>();
        Gamebase.Push.queryTokenInfo(activity, token);
        assertNull(token.await().error);
        assertEquals("FCM", token.data.pushType);
        // The token must be the one the FCM provider issued for this app, and the user must be the
        // one logged in.
        assertEquals(FcmProvider.getToken(app), token.data.token);
        assertEquals(Gamebase.getUserID(), token.data.userId);
        assertTrue(token.data.agreement.pushEnabled);

        GamebaseNotificationOptions options = GamebaseNotificationOptions.newBuilder()
                .enableForeground(true).enableBadge(false).setPriority(1).build();
        Result<Void> withOptions = new Result<>();
        // A second registration, with all flags false and explicit options, replaces the first.
        // The options are then read with getNotificationOptions (foreground on, badge off,
        // priority 1), and queryPush now reports pushEnabled false.
        Gamebase.Push.registerPush(activity, new PushConfiguration(false, false, false), options, withOptions);
        assertNull(withOptions.await().error);
        GamebaseNotificationOptions kept = Gamebase.Push.getNotificationOptions(activity);
        assertTrue(kept.isForegroundEnabled());
        assertFalse(kept.isBadgeEnabled());
        assertEquals(1, kept.getPriority());
        Result<PushConfiguration> after = new Result<>();
        Gamebase.Push.queryPush(activity, after);
        assertFalse(after.await().data.pushEnabled);
    }

    @Test
    public void pushAnswersNotInitializedBeforeInitialize() throws Exception {
        // withoutCoreField nulls GamebaseCore's "toastPush" field only for the body and puts it
        // back in finally, so push looks uninitialized while the rest of Gamebase stays
        // initialized.
        GamebaseTestSupport.withoutCoreField("toastPush", () -> {
            Result<GamebasePushTokenInfo> token = new Result<>();
            Gamebase.Push.queryTokenInfo(activity, token);
            // queryTokenInfo answers with a NOT_INITIALIZED error, while getNotificationOptions
            // answers null rather than an error.
            assertEquals(GamebaseError.NOT_INITIALIZED, token.await().error.getCode());
            assertNull(Gamebase.Push.getNotificationOptions(activity));
        });
    }

    @Test
    public void aPushMessageIsNotifiedAndItsReceiptClickAndActionAreEvents() throws Exception {
        // What the app's process start does; a game has a launcher activity, and the screen is off.
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        PushTestSupport.addLauncherActivity(app);
        Display display = app.getSystemService(DisplayManager.class).getDisplays()[0];
        // The display is set back to STATE_ON in finally, so later tests do not start with the
        // screen off.
        shadowOf(display).setState(Display.STATE_OFF);
        GamebaseTestSupport.Heard heard = new GamebaseTestSupport.Heard();
        // The handler is added before delivery so the receipt event is not missed. It is removed
        // in finally, because handlers on the static Gamebase outlive this test.
        Gamebase.addEventHandler(heard);
        try {
            Map<String, String> data = new HashMap<>();
            data.put("title", "Gift");
            data.put("body", "A gift is waiting");
            // The rich message carries one DISMISS button named "Later"; that button type is what
            // the action event reports as actionType at the end.
            data.put("richMessage", "{\"buttons\":[{\"buttonType\":\"DISMISS\",\"name\":\"Later\"}]}");
            // deliver hands the data map to the app as a message received through FCM from sender
            // "sender-1".
            FcmProvider.deliver(app, data, "sender-1");

            final NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // Heard.next waits for the first thing heard and returns null if nothing came, so a
            // missing event fails on the category read.
            GamebaseEventMessage received = heard.next();
            assertEquals("pushReceivedMessage", received.category);
            assertEquals("Gift", new JSONObject(received.data).getString("title"));
            // The notification is posted asynchronously, so the test waits until notification id 1
            // exists rather than reading it at once.
            assertTrue(LoggerTestSupport.await(() -> shadowOf(notifications).getNotification(1) != null));

            // Sending the content intent only records a started activity under Robolectric.
            // Building NotificationClickActivity from that intent and creating it is what produces
            // the click event.
            shadowOf(notifications).getNotification(1).contentIntent.send();
            Robolectric.buildActivity(NotificationClickActivity.class, shadowOf(app).getNextStartedActivity()).create();
            GamebaseEventMessage clicked = heard.next();
            assertEquals("pushClickMessage", clicked.category);
            assertEquals("A gift is waiting", new JSONObject(clicked.data).getString("body"));

            // A notification with the message's buttons (the push SDK's own): its button is an action.
            // The SDK's notification manager keeps the first application it met; this test has its own.
            PushTestSupport.resetNotificationManager();
            // Default options with foreground enabled are set before notify, on the notification
            // manager that was reset just above.
            ToastNotification.setDefaultOptions(app, ToastNotificationOptions.newDefaultOptions().buildUpon()
                    .enableForeground(true).build());
            ToastNotification.notify(app, new ToastPushMessage(app, "FCM", "Gift", "A gift is waiting", data),
                    PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            // The loop keeps the last posted notification that has actions. If none has actions,
            // withButtons stays null and the send below throws.
            Notification withButtons = null;
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                withButtons = notification.actions != null ? notification : withButtons;
            }
            // Sending the first action's intent stands for pressing the "Later" button; the
            // resulting event carries that button's type.
            withButtons.actions[0].actionIntent.send();
            GamebaseEventMessage action = heard.next();
            assertEquals("pushClickAction", action.category);
            assertEquals("DISMISS", new JSONObject(action.data).getString("actionType"));
        } finally {
            Gamebase.removeEventHandler(heard);
            shadowOf(display).setState(Display.STATE_ON);
        }
    }
}

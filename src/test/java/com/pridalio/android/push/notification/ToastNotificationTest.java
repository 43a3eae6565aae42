/*
 * Robolectric tests of the push path, from a provider message to the posted notification and the
 * reactions to it. setUp starts a PushApiServer, resets the notification manager and registers a
 * receiver that records the test.CONTENT broadcast. It also builds the PendingIntent that
 * notifyMessage passes to ToastNotification.notify as the content intent. Tests then tap the
 * notification or press its buttons and check the click and action listeners, the activities
 * started and the events the server recorded. Events arrive off the test thread, so awaitEvents
 * polls the server rather than reading it once.
 */
package com.pridalio.android.push.notification;

import static com.pridalio.android.push.PushTestSupport.APP_KEY;
import static com.pridalio.android.push.PushTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.android.push.PushTestSupport;
import com.pridalio.android.push.ToastPush;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.stubs.push.FcmProvider;
import com.pridalio.stubs.push.PushApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ToastNotificationTest {
    /**
     * Four buttons, one of each type; tests index the posted actions in this order: 0 reply with a
     * hint, 1 open a link, 2 open the app, 3 dismiss.
     */
    private static final String BUTTONS = "{\"buttons\":["
            + "{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Your answer\"},"
            + "{\"buttonType\":\"OPEN_URL\",\"name\":\"News\",\"link\":\"https://example.com/news\"},"
            + "{\"buttonType\":\"OPEN_APP\",\"name\":\"Play\"},"
            + "{\"buttonType\":\"DISMISS\",\"name\":\"Later\"}]}";

    private Application app;
    private PushApiServer server;
    private NotificationManager notificationManager;
    /**
     * Set by the receiver registered in setUp when the content intent fires; an AtomicReference so
     * await can poll it from the test thread.
     */
    private final AtomicReference<Intent> contentSent = new AtomicReference<>();
    /**
     * Given to every notify call as the tap target; setPackage pins the broadcast to this app,
     * which the not-exported receiver needs in order to get it.
     */
    private PendingIntent contentIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestSupport.start(app);
        // The manager keeps the first application it met; each test has its own.
        PushTestSupport.resetNotificationManager();
        notificationManager = app.getSystemService(NotificationManager.class);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                contentSent.set(intent);
            }
        }, new IntentFilter("test.CONTENT"), Context.RECEIVER_NOT_EXPORTED);
        contentIntent = PendingIntent.getBroadcast(app, 0,
                new Intent("test.CONTENT").setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a fresh map on each call, so no test can change another's input; the same keys serve
     * both a provider delivery and a direct notify.
     */
    private Map<String, String> data() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("body", "World");
        data.put("messageId", "m-1");
        data.put("messageDeliveryReceipt", "true");
        data.put("richMessage", BUTTONS);
        return data;
    }

    /**
     * Posts a message with buttons as the only notification, and returns it.
     */
    private Notification notifyMessage() {
        Map<String, String> data = data();
        // Clears earlier notifications so that get(0) below is the one just posted;
        // defaultOptionsAndChannelNameAreKeptAndApplied posts three times in one test.
        notificationManager.cancelAll();
        ToastNotification.notify(app, new ToastPushMessage(app, "FCM", data.get("title"), data.get("body"), data),
                contentIntent);
        return shadowOf(notificationManager).getAllNotifications().get(0);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, until the server holds at least count
     * events. It then returns whatever is there, so a timeout shows up as a failed assertion on a
     * short list, not a hang.
     */
    private List<String> awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && server.getEvents(APP_KEY).size() < count; i++) {
            Thread.sleep(10);
        }
        return server.getEvents(APP_KEY);
    }

    /**
     * Registers an activity and its filter with the shadow package manager so that matching
     * intents resolve and get started.
     */
    private void addActivity(ComponentName component, IntentFilter filter) throws Exception {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aProviderMessageReachesTheAppReceiverAndTheReceiveListener() throws Exception {
        final AtomicReference<ToastRemoteMessage> received = new AtomicReference<>();
        app.registerReceiver(new ToastPushMessageReceiver() {
            @Override
            public void onMessageReceived(Context context, ToastRemoteMessage message) {
                received.set(message);
            }
        }, new IntentFilter(ToastPushMessageReceiver.ACTION_MESSAGE_RECEIVED), Context.RECEIVER_NOT_EXPORTED);
        final AtomicReference<ToastPushMessage> heard = new AtomicReference<>();
        final AtomicReference<Boolean> foreground = new AtomicReference<>();
        ToastPush.setOnReceiveMessageListener(new OnReceiveMessageListener() {
            @Override
            public void onReceive(ToastPushMessage message, boolean isForeground) {
                foreground.set(isForeground);
                heard.set(message);
            }
        });

        // The app's PushFCMListener (in the manifest) opens the game's launcher activity.
        PushTestSupport.addLauncherActivity(app);
        FcmProvider.deliver(app, data(), "sender-1");

        // Blocks until the receiver has run; the message's fields then show what the provider data
        // was parsed into.
        ToastRemoteMessage message = await(received);
        assertEquals("Hello", message.getMessage().getTitle().toString());
        assertEquals("World", message.getMessage().getBody().toString());
        assertEquals(4, message.getMessage().getRichMessage().getButtons().size());
        assertEquals("sender-1", message.getSenderId());
        // A message with no channel of its own is expected on the default channel.
        assertEquals(ToastNotification.DEFAULT_CHANNEL_ID, message.getChannelId());
        assertEquals("m-1", await(heard).getMessageId());
        // The test resumes no activity, and the listener is expected to report background
        // delivery.
        assertFalse(foreground.get());
        // The app's PushFCMListener posts its notification from a thread of its own; it must not
        // land in a later test.
        for (int i = 0; i < 500 && shadowOf(notificationManager).size() == 0; i++) {
            Thread.sleep(10);
        }
        // Exactly one notification: the loop above only waits for the first one, and this check
        // also rules out a second post.
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void notifyPostsTheMessageWithItsButtonsOnTheDefaultChannel() {
        Notification notification = notifyMessage();

        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, notification.actions.length);
        assertEquals("Reply", notification.actions[0].title.toString());
        // The reply button's hint becomes the label of its RemoteInput.
        assertEquals("Your answer", notification.actions[0].getRemoteInputs()[0].getLabel().toString());
        assertEquals("Later", notification.actions[3].title.toString());
        // Channel ids carry the TOAST- prefix; the defaults test shows the part after it changes
        // with the options.
        assertTrue(notification.getChannelId().startsWith("TOAST-"));
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void defaultOptionsAndChannelNameAreKeptAndApplied() {
        ToastNotificationOptions low = new ToastNotificationOptions.Builder().setPriority(-1).build();
        ToastNotification.setDefaultOptions(app, low);
        assertEquals(low, ToastNotification.getDefaultOptions(app));
        String firstId = notifyMessage().getChannelId();
        // Priority -1 maps to IMPORTANCE_LOW on the channel created for these options.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel(firstId).getImportance());

        ToastNotification.setDefaultChannelName(app, "Game news");
        // A new channel name keeps the same channel id and only renames the existing channel.
        assertEquals(firstId, notifyMessage().getChannelId());
        assertEquals("Game news", notificationManager.getNotificationChannel(firstId).getName().toString());

        // Changing the options yields a new id: priority 2 maps to IMPORTANCE_MAX, the new channel
        // keeps the name set earlier, and the channel with the old id is deleted.
        ToastNotification.setDefaultOptions(app, low.buildUpon().setPriority(2).build());
        String secondId = notifyMessage().getChannelId();
        NotificationChannel second = notificationManager.getNotificationChannel(secondId);
        assertFalse(firstId.equals(secondId));
        assertEquals(NotificationManager.IMPORTANCE_MAX, second.getImportance());
        assertEquals("Game news", second.getName().toString());
        assertNull(notificationManager.getNotificationChannel(firstId));
    }

    @Test
    public void aTapReportsTheClickAndSendsTheContentIntent() throws Exception {
        final AtomicReference<ToastPushMessage> clicked = new AtomicReference<>();
        ToastNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(ToastPushMessage message) {
                clicked.set(message);
            }
        });

        // Sending the content intent starts NotificationClickActivity. Robolectric only records
        // the start, so the next line builds and creates that activity from the recorded intent to
        // run its handling.
        notifyMessage().contentIntent.send();
        Robolectric.buildActivity(NotificationClickActivity.class, shadowOf(app).getNextStartedActivity()).create();

        assertEquals("m-1", await(clicked).getMessageId());
        // The click activity forwards the original content intent, which reaches the receiver from
        // setUp.
        assertNotNull(await(contentSent));
        // The first event reported to the server is an OPENED event for the tapped message.
        assertTrue(awaitEvents(1).get(0).contains("\"OPENED\""));
    }

    @Test
    public void theButtonsReplyOpenTheUrlOpenTheAppAndDismiss() throws Exception {
        final List<PushAction> actions = new ArrayList<>();
        ToastNotification.setOnActionListener(new OnActionListener() {
            @Override
            public void onAction(PushAction action) {
                actions.add(action);
            }
        });
        String url = "https://example.com/news";
        IntentFilter browserFilter = new IntentFilter(Intent.ACTION_VIEW);
        browserFilter.addDataScheme("https");
        // Gives the https VIEW intent an activity to resolve to, so the link button can start it.
        addActivity(new ComponentName("browser", "Browser"), browserFilter);
        // Lets the open-app button resolve the launcher activity.
        PushTestSupport.addLauncherActivity(app);

        Notification.Action[] buttons = notifyMessage().actions;
        buttons[3].actionIntent.send();
        // Runs the dismiss broadcast on the main looper before checking that the notification is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notificationManager).size());

        // Builds the fill-in intent a reply would carry: the typed text is put under the
        // RemoteInput's result key, then merged in by send(app, 0, reply).
        Intent reply = new Intent();
        Bundle typed = new Bundle();
        RemoteInput input = buttons[0].getRemoteInputs()[0];
        typed.putCharSequence(input.getResultKey(), "On my way");
        RemoteInput.addResultsToIntent(new RemoteInput[] {input}, reply, typed);
        buttons[0].actionIntent.send(app, 0, reply);
        buttons[1].actionIntent.send();
        buttons[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Listener calls come in send order: dismiss, reply, link, app.
        assertEquals(4, actions.size());
        assertEquals(PushAction.ActionType.DISMISS, actions.get(0).getActionType());
        assertEquals(PushAction.ActionType.REPLY, actions.get(1).getActionType());
        assertEquals("On my way", actions.get(1).getUserText().toString());
        assertEquals(PushAction.ActionType.OPEN_URL, actions.get(2).getActionType());
        assertEquals(PushAction.ActionType.OPEN_APP, actions.get(3).getActionType());
        // The first started activity read is the launcher's GameActivity, and the next carries the
        // link as its data.
        assertEquals("GameActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
        // awaitEvents waits for at least three events; the size check then makes sure no more than
        // three had arrived.
        assertEquals(3, awaitEvents(3).size());
    }
}

/*
 * Turns the data payload of an incoming push message into a system notification. onMessageReceived
 * passes messages that carry extras to onNotification. That method reads the text, colours, icons,
 * picture, priority and sound from the extras map through getString, which writes defaults for
 * absent keys back into the same map. When the app is in the background or the screen is off, a
 * new thread configures the shared PushNotificationBuilder under its lock. It then cancels the
 * previous notification and posts a new one under a single fixed id.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.ForegroundTracker;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.PushNotificationBuilder;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;

import java.util.Map;
import java.util.Set;

public class PushFCMListener extends ToastPushMessageReceiver {
    private static final String TAG = "PushFCMListener";
    /**
     * Every notification is posted under this one id, so each new message replaces the one shown
     * before instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Keys of the optional styling values in the message extras; any left empty keeps the
     * builder's value after reset.
     */
    private static final String KEY_TITLE_COLOR = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY = "gamebase_push_notification_priority";

    /**
     * Returns the value for key unless it is missing or empty, in which case defaultValue is
     * returned. Only a missing key is written back into data with the default, which may be null.
     * For example, extras without "title" get the app name stored under "title", while extras with
     * "title" set to "" return the app name but keep the empty string in the map.
     */
    private static String getString(String key,
                                    String defaultValue,
                                    Map<String, String> data) {
        String value = data.get(key);
        if (value != null) {
            value = TextUtils.isEmpty(value) ? defaultValue : value;
        } else {
            value = defaultValue;
            data.put(key, defaultValue);
        }
        return value;
    }

    /**
     * Only messages with non-empty extras reach onNotification; a message that has only a
     * notification body is logged and nothing more.
     */
    @Override
    public void onMessageReceived(Context context, ToastRemoteMessage toastRemoteMessage) {
        Logger.d(TAG, "onMessageReceived()" + toastRemoteMessage.toString());

        ToastPushMessage toastPushMessage = toastRemoteMessage.getMessage();
        // Check if message contains a data payload.
        if (toastPushMessage.getExtras().size() > 0) {
            Logger.d(TAG, "Message data payload: " + toastPushMessage.getExtras());
            onNotification(context, toastRemoteMessage);
        }

        // Check if message contains a notification payload.
        if (toastRemoteMessage.getMessage().getBody() != null) {
            Logger.d(TAG, "Message Notification Body: " + toastRemoteMessage.getMessage().getBody());
        }
    }

    protected void onNotification(final Context context, ToastRemoteMessage message) {
        Map<String, String> data = message.getMessage().getExtras();

        Logger.d(TAG, "onNotification : data : " + data);

        Logger.i(TAG, "FCM_TYPE");
        // Body comes from "body" and, if that is empty, from "content". If both are absent the
        // body is empty and "" is stored under both keys.
        String body = getString("body", "", data);
        final String title = getString("title", PushUtil.getAppName(context), data);
        if (TextUtils.isEmpty(body)) {
            body = getString("content", "", data);
        }
        // Absent style keys are stored in data with a null value; the later isEmpty checks treat
        // null and empty alike.
        final String titleColor = getString(KEY_TITLE_COLOR, null, data);
        final String bodyColor = getString(KEY_BODY_COLOR, null, data);
        final String bgColor = getString(KEY_BG_COLOR, null, data);
        final String iconUrl = getString(KEY_ICON_URL, null, data);
        final String miniIconLabel = getString(KEY_MINI_ICON_LABEL, null, data);
        final String miniIconName = getString(KEY_MINI_ICON_NAME, null, data);
        final String bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);
        final String priority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        String soundFile = null;
        try {
            soundFile = getString("sound", "", data);
        } catch (Exception e){
        } finally {
            // However reading the sound turns out, an empty result becomes "default", which is
            // also written back into data.
            if (TextUtils.isEmpty(soundFile)) {
                soundFile = "default";
                data.put("sound", soundFile);
            }
            Logger.i(TAG, "sound File name : " + soundFile);
        }

        // Copies only entries whose key and value are both non-empty, so the null defaults
        // inserted above are skipped.
        final Bundle bundle = new Bundle();
        try {
            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
                    bundle.putString(key, data.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Unexpected exception : " + e.getMessage());
        }

        final Intent launcher = new Intent (context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        PendingIntent contentIntent = PushNotificationBuilder.newContentIntent(context, launcher);
        final PendingIntent onClickServiceIntent = getNotificationServiceIntent(context, message, contentIntent);

        // A notification is posted only when the app is in the background or the screen is off; a
        // foreground app with the screen on gets nothing here.
        if (!ForegroundTracker.isForeground() || !PushUtil.isScreenOn(context)) {
            Logger.d(TAG, "Set NotificationManager.");
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            launcher.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            final PushNotificationBuilder builder = PushNotificationBuilder.getInstance(context);
            // Copied into final locals because body and soundFile are reassigned above, and the
            // anonymous Runnable can only capture effectively final variables.
            final String notificationBody = body;
            final String notificationSound = soundFile;
            // Configured, built and posted on a new thread while holding the shared builder; any
            // earlier notification with the same id is cancelled first.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (builder) {
                        // Clears values left by the previous message first. The builder instance
                        // is shared, and fields that are set below only when non-empty would
                        // otherwise carry over.
                        builder.reset();
                        builder.setIntents(onClickServiceIntent, launcher);
                        builder.title = title;
                        builder.message = notificationBody;
                        String soundName = notificationSound;

                        try {
                            // Keeps the text before the first dot, so "alert.mp3" becomes "alert"
                            // and "a.b.ogg" becomes "a". For "default", indexOf returns -1 and
                            // substring throws, so the name stays unchanged.
                            soundName = soundName.substring(0, soundName.indexOf("."));
                        } catch (Exception e){
                            // no file extension: keep the name as is
                        }
                        builder.soundName = soundName;
                        if (!TextUtils.isEmpty(titleColor)) {
                            builder.titleColor = titleColor;
                        }
                        if (!TextUtils.isEmpty(bodyColor)) {
                            builder.textColor = bodyColor;
                        }
                        if (!TextUtils.isEmpty(bgColor)) {
                            builder.backgroundColor = bgColor;
                        }
                        if (!TextUtils.isEmpty(iconUrl)) {
                            builder.largeIconUrl = iconUrl;
                        }
                        if (!TextUtils.isEmpty(miniIconLabel)) {
                            builder.infoText = miniIconLabel;
                        }
                        if (!TextUtils.isEmpty(miniIconName)) {
                            builder.rightIconUrl = miniIconName;
                        }
                        if (!TextUtils.isEmpty(bigPictureUrl)) {
                            builder.bigPictureUrl = bigPictureUrl;
                        }

                        if (!TextUtils.isEmpty(priority)) {
                            builder.priority = priority;
                        }

                        // Cancels whatever was last posted under the shared id before the new
                        // notification is built and posted in its place.
                        notificationManager.cancel(NOTIFICATION_ID);
                        Logger.d(TAG, "start Notification");
                        final Notification notification = builder.build();
                        Logger.d(TAG, "end  Notification");
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            }).start();
        }
    }
}

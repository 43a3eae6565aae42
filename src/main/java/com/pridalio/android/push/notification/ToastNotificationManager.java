/*
 * Builds and posts notifications for push messages. notify(String, ...) reads the default options
 * from NotificationPreferences and drops the message when the app is in the foreground, unless the
 * options allow it. It then picks a channel and fills a builder with icon, text, color and badge.
 * For a rich message it also adds a large icon, a big picture, buttons and a group summary. URL
 * images are loaded synchronously with a timeout. The content intent opens
 * NotificationClickActivity, which reports the tap before sending the caller's intent.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.GroupInfo;
import com.pridalio.android.push.message.RichMessage;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.ActionHandler;
import com.pridalio.android.push.notification.util.DefaultImageLoader;
import com.pridalio.android.push.notification.util.ImageLoader;
import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Shows push messages as notifications on a channel (the default one unless the app names its
 * own) with the default options. A tap goes through {@link NotificationClickActivity}, which
 * reports it and then sends the content intent.
 */
class ToastNotificationManager {
    private static final String TAG = "ToastNotificationManager";
    /**
     * Each URL image waits at most this long. A message with both a large-icon URL and a media URL
     * can therefore block notify for up to ten seconds.
     */
    private static final long IMAGE_TIMEOUT_SECONDS = 5;

    private static ToastNotificationManager instance;

    private final Context context;
    private final NotificationManager notificationManager;
    private final NotificationPreferences preferences;
    /**
     * Only URL sources go through this loader; drawable names are decoded from the app's resources
     * instead.
     */
    private final ImageLoader imageLoader = new DefaultImageLoader();

    private ToastNotificationManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = NotificationPreferences.getInstance(context);
    }

    static synchronized ToastNotificationManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton holds on to no activity.
            instance = new ToastNotificationManager(context.getApplicationContext());
        }
        return instance;
    }

    ToastNotificationOptions getDefaultOptions() {
        return preferences.getDefaultOptions();
    }

    void setDefaultOptions(ToastNotificationOptions options) {
        preferences.setDefaultOptions(options);
    }

    /**
     * Wraps the caller's content intent so that a tap reaches NotificationClickActivity first. The
     * request code comes from NotificationUtils.createNewId. If two calls got the same code, the
     * system would hand back the earlier PendingIntent with its old extras, because extras are not
     * compared when matching.
     */
    PendingIntent getServiceIntent(ToastPushMessage message, PendingIntent contentIntent) {
        Intent intent = new Intent(context, NotificationClickActivity.class)
                .putExtra(NotificationClickActivity.EXTRA_MESSAGE, message)
                .putExtra(NotificationClickActivity.EXTRA_CONTENT_INTENT, contentIntent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, NotificationUtils.createNewId(), intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * Shows the message unless the app is in the foreground and the options do not ask for that.
     */
    void notify(String channelId, ToastPushMessage message, PendingIntent contentIntent) {
        // Options that are missing or unreadable in the preferences fall back to the built-in
        // defaults.
        ToastNotificationOptions options = getDefaultOptions();
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }
        // This returns before any channel lookup or image load, so a suppressed message triggers
        // no network work.
        if (ActivityLifecycleTracker.isForeground() && !options.isForegroundEnabled()) {
            PushLog.d(TAG, "The app is in the foreground; the notification is not shown.");
            return;
        }

        NotificationChannelManager channelManager = NotificationChannelManager.getInstance(context);
        // The default channel id is never looked up; it, and any id for which findChannel returns
        // null, lead to getDefaultChannel.
        NotificationChannel channel = ToastNotification.DEFAULT_CHANNEL_ID.equals(channelId)
                ? null : channelManager.findChannel(channelId);
        if (channel == null) {
            channel = channelManager.getDefaultChannel();
        }

        // NOT_CONFIGURED marks an unset option, and in that case the app's own icon is used.
        int smallIcon = options.getSmallIcon() != ToastNotificationOptions.NOT_CONFIGURED
                ? options.getSmallIcon() : NotificationUtils.getApplicationIcon(context);
        // This id serves as both the notification's id and the id every button action carries, so
        // a handler can cancel exactly this notification.
        int id = NotificationUtils.createNewId();
        Notification.Builder builder = new Notification.Builder(context, channel.getId())
                .setSmallIcon(smallIcon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setAutoCancel(true)
                .setContentIntent(getServiceIntent(message, contentIntent));
        if (options.getColor() != ToastNotificationOptions.NOT_CONFIGURED) {
            builder.setColor(options.getColor());
        }
        // A badge number of zero or below leaves the count unset.
        if (message.getBadgeNumber() > 0) {
            builder.setNumber(message.getBadgeNumber());
        }

        RichMessage richMessage = message.getRichMessage();
        if (richMessage != null) {
            if (richMessage.getLargeIcon() != null) {
                // A large icon that fails to load passes null here, which leaves the notification
                // without one.
                builder.setLargeIcon(loadImage(richMessage.getLargeIcon().getSource()));
            }
            if (richMessage.getMedia() != null) {
                Bitmap picture = loadImage(richMessage.getMedia().getSource());
                // Without a picture the plain content text is kept, rather than an empty
                // big-picture style.
                if (picture != null) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture)
                            .setSummaryText(message.getBody()));
                }
            }
            if (richMessage.getButtons() != null) {
                for (ButtonInfo button : richMessage.getButtons()) {
                    builder.addAction(ActionHandler.newAction(context, button, id, channel.getId(), message));
                }
            }
            GroupInfo group = richMessage.getGroup();
            if (group != null) {
                builder.setGroup(group.getKey());
                // The summary is posted with the group key as tag and id 0. Later messages of the
                // same group therefore replace one shared summary instead of adding another, and
                // the summary goes up before the message itself.
                notificationManager.notify(group.getKey(), 0, new Notification.Builder(context, channel.getId())
                        .setSmallIcon(smallIcon)
                        .setSubText(group.getDescription())
                        .setGroup(group.getKey())
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .build());
            }
        }

        notificationManager.notify(id, builder.build());
    }

    /**
     * An image from a URL, or from a drawable of the app named by the source; null if neither is
     * had in time.
     */
    private Bitmap loadImage(String source) {
        // Only http and https sources go to the loader, and any other string is treated as a
        // drawable name. A future that yields null is returned as is.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            try {
                // get blocks the calling thread until the image arrives or the timeout passes;
                // nothing here cancels the load on timeout.
                return imageLoader.loadBitmap(context, source).get(IMAGE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                PushLog.w(TAG, "Failed to load the image " + source, e);
                return null;
            }
        }
        int resourceId = NotificationUtils.getResourceId(context, source, "drawable");
        // A resource id of 0 means there is no such drawable. decodeResource can still return null
        // for a drawable that is not a bitmap, such as a vector.
        return resourceId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
    }
}

/*
 * Keeps the library's default notification channel in line with the stored default options on the
 * platform's notification system. getDefaultChannel reads the channel id, name and default options
 * from NotificationPreferences, then looks the channel up through the system NotificationManager.
 * It creates the channel if it is missing, replaces it under a fresh id when a fixed property
 * differs from the options, or renames it in place. The id is made once as "TOAST-" plus a random
 * UUID and is persisted; findChannel maps ToastNotification.DEFAULT_CHANNEL_ID onto it.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.ObjectUtil;
import com.pridalio.android.util.TextUtil;

import java.util.Arrays;
import java.util.UUID;

class NotificationChannelManager {

    private static final String TAG = "NotificationChannelManager";

    private static final String UNSUPPORTED_MESSAGE = "NotificationChannelManager is not a supported system service.";

    /**
     * Lazily built by getInstance, so the Context passed on the first call sets up the instance
     * for the rest of the process.
     */
    private static NotificationChannelManager instance;

    private final Context context;
    private final NotificationPreferences preferences;
    private final NotificationManager notificationManager;

    private NotificationChannelManager(Context context) {
        super();

        // The application context is kept so this long-lived instance holds no Activity or
        // Service.
        this.context = context.getApplicationContext();
        preferences = NotificationPreferences.getInstance(this.context);
        notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_MESSAGE);
        }

        // Applies the channel name from the configuration, if one is set.
        NotificationConfig notificationConfig = NotificationConfig.getInstance(this.context);
        // A configured name overwrites any stored channel name, once per instance, before
        // getDefaultChannel first reads it.
        if (notificationConfig.getChannelName() != null) {
            setChannelName(notificationConfig.getChannelName());
        }
    }

    /**
     * Builds the channel from the options, with defaults used for null, and hands it to
     * createChannelIfAbsent. Lights and vibration are always on and lock-screen visibility is
     * public. The built channel is returned even when registration was refused.
     */
    private NotificationChannel createChannel(String channelId, String channelName, ToastNotificationOptions options) {
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }

        NotificationChannel notificationChannel =
                new NotificationChannel(channelId, channelName, NotificationUtils.getNotificationImportance(options.getPriority()));

        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // The badge is shown or hidden as the options say.
        notificationChannel.setShowBadge(options.isBadgeEnabled());

        int lightColor = options.getLightColor();
        // NOT_CONFIGURED is Integer.MIN_VALUE, so an unset color leaves the platform's default
        // light color in place.
        if (lightColor != ToastNotificationOptions.NOT_CONFIGURED) {
            notificationChannel.setLightColor(lightColor);
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            notificationChannel.setVibrationPattern(vibratePattern);
        }

        Uri sound = options.getSound();
        if (sound != null) {
            notificationChannel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
        }

        createChannelIfAbsent(notificationChannel);

        return notificationChannel;
    }

    static NotificationChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationChannelManager(context);
        }

        return instance;
    }

    /**
     * Returns false without registering when the service is missing or the id is a reserved one.
     * ToastNotification.DEFAULT_CHANNEL_ID is only an alias that findChannel resolves, so it must
     * never become a real channel.
     */
    private boolean createChannelIfAbsent(NotificationChannel notificationChannel) {
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_MESSAGE);
            return false;
        }

        String channelId = notificationChannel.getId();

        if (channelId.equals(NotificationChannel.DEFAULT_CHANNEL_ID) || channelId.equals(ToastNotification.DEFAULT_CHANNEL_ID)) {
            PushLog.e(TAG, "Can not create channel with default channel id.");
            return false;
        }

        NotificationChannel existChannel = findChannel(channelId);
        if (ObjectUtil.equals(notificationChannel, existChannel)) {
            PushLog.w(TAG, "\"" + channelId + "\" channel already exists. Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
        }

        notificationManager.createNotificationChannel(notificationChannel);
        PushLog.d(TAG, "\"" + channelId + "\" channel has been created.");

        return true;
    }

    /**
     * Compares only importance, light color, vibration pattern and sound, which the platform keeps
     * from first creation. Unset light color and null sound are skipped. A null vibration pattern
     * is still compared: a channel with pattern {0, 500} against options with none gives
     * Arrays.equals false, so the result is true.
     */
    private boolean isChannelChanged(NotificationChannel notificationChannel, ToastNotificationOptions options) {
        if (notificationChannel.getImportance() != NotificationUtils.getNotificationImportance(options.getPriority())) {
            return true;
        }

        int lightColor = options.getLightColor();
        if (lightColor != ToastNotificationOptions.NOT_CONFIGURED && notificationChannel.getLightColor() != lightColor) {
            return true;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (!Arrays.equals(notificationChannel.getVibrationPattern(), vibratePattern)) {
            return true;
        }

        Uri sound = options.getSound();
        return sound != null && !ObjectUtil.equals(notificationChannel.getSound(), sound);
    }

    /**
     * Falls back to the application's name and stores it, so later calls reuse the same name
     * without another lookup.
     */
    private String getApplicationName() {
        String applicationName = preferences.getChannelName();
        if (applicationName == null) {
            applicationName = NotificationUtils.getApplicationName(context);
            preferences.setChannelName(applicationName);
        }

        return applicationName;
    }

    private void deleteChannel(String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_MESSAGE);
            return;
        }

        // Empty and reserved ids are silently ignored, so a missing stored id never deletes the
        // alias or the system default channel.
        if (TextUtil.isEmpty(channelId)
                || channelId.equals(NotificationChannel.DEFAULT_CHANNEL_ID)
                || channelId.equals(ToastNotification.DEFAULT_CHANNEL_ID)) {
            return;
        }

        notificationManager.deleteNotificationChannel(channelId);
        PushLog.d(TAG, "\"" + channelId + "\" channel has been deleted.");
    }

    /**
     * The first call makes and persists the id. Every later call returns the same value until
     * getDefaultChannel replaces it.
     */
    String getChannelId() {
        String channelId = preferences.getChannelId();
        if (channelId == null) {
            channelId = "TOAST-" + UUID.randomUUID().toString();
            preferences.setChannelId(channelId);
        }

        return channelId;
    }

    void setChannelName(String channelName) {
        preferences.setChannelName(channelName);
    }

    NotificationChannel getDefaultChannel() {
        String channelId = getChannelId();
        String channelName = getApplicationName();

        ToastNotificationOptions options = preferences.getDefaultOptions();
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }

        // A null result also covers an unavailable notification service, so the rename branch's
        // direct system call is reached only when the service exists.
        NotificationChannel notificationChannel = findChannel(channelId);
        if (notificationChannel == null) {
            notificationChannel = createChannel(channelId, channelName, options);
        } else if (isChannelChanged(notificationChannel, options)) {
            // Channel settings can't be changed once created, so a new channel replaces the old one.
            deleteChannel(channelId);

            // The replacement needs a fresh id because the platform would keep the deleted
            // channel's old settings if the same id were recreated. The new id is stored before
            // creation so that later lookups find the new channel.
            channelId = "TOAST-" + UUID.randomUUID().toString();
            preferences.setChannelId(channelId);

            notificationChannel = createChannel(channelId, channelName, options);
        } else if (notificationChannel.getName() == null || !channelName.equals(notificationChannel.getName().toString())) {
            // Only the name changed, so registering the same channel again updates its label
            // without a new id.
            notificationChannel.setName(channelName);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationChannel;
    }

    NotificationChannel findChannel(String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, UNSUPPORTED_MESSAGE);
            return null;
        }

        // Callers may pass the public alias; it is swapped for the real persisted id before the
        // system lookup.
        if (channelId.equals(ToastNotification.DEFAULT_CHANNEL_ID)) {
            channelId = getChannelId();
        }

        return notificationManager.getNotificationChannel(channelId);
    }
}

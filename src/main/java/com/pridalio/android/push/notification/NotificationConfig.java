package com.pridalio.android.push.notification;

import android.content.Context;

import com.pridalio.android.application.ApplicationInfo;

/**
 * Notification settings that the app gives in its manifest meta-data: the default channel's name
 * under {@value #CHANNEL_NAME_KEY}.
 */
class NotificationConfig {
    static final String CHANNEL_NAME_KEY = "com.pridalio.push.notification.channel.name";

    private static NotificationConfig instance;

    private final String channelName;

    private NotificationConfig(Context context) {
        channelName = ApplicationInfo.getMetaDataString(context, CHANNEL_NAME_KEY);
    }

    static synchronized NotificationConfig getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationConfig(context);
        }
        return instance;
    }

    /**
     * Null when the app names no channel.
     */
    String getChannelName() {
        return channelName;
    }
}

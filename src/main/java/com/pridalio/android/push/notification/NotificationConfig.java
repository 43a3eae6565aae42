package com.pridalio.android.push.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.push.PushLog;

/**
 * Notification settings that the app gives in its manifest meta-data: the default channel's name
 * under {@value #CHANNEL_NAME_KEY}.
 */
class NotificationConfig {
    private static final String TAG = "NotificationConfig";
    static final String CHANNEL_NAME_KEY = "com.pridalio.push.notification.channel.name";

    private static NotificationConfig instance;

    private final String channelName;

    private NotificationConfig(Context context) {
        String name = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                name = metaData.getString(CHANNEL_NAME_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.w(TAG, "No application info", e);
        }
        channelName = name;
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

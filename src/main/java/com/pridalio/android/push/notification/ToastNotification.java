package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * <p>
 * {@code ToastNotification} displays {@link ToastPushMessage} instances as notifications
 * and holds the library's notification settings and listeners.
 * </p>
 */
public final class ToastNotification {

    /**
     * Id of the library's default notification channel.
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    /**
     * Returns the library's PendingIntent for the given push message and content intent.
     *
     * @param context
     * @param pushMessage
     * @param contentIntent
     * @return PendingIntent for the push message
     */
    public static PendingIntent getServiceIntent(Context context, ToastPushMessage pushMessage, PendingIntent contentIntent) {
        // Each static call looks up the manager for the given context and holds no state here. Any
        // context works, since the managers keep the application context.
        return ToastNotificationManager.getInstance(context).getServiceIntent(pushMessage, contentIntent);
    }

    /**
     * Posts the given notification with the given id.
     *
     * @param context
     * @param id
     * @param notification
     */
    public static void notify(Context context, int id, Notification notification) {
        ToastNotificationManager.getInstance(context).notify(id, notification);
    }

    /**
     * Notify a push message to the status bar on the default channel,
     * using the application's launch intent as content intent.
     *
     * @param context
     * @param pushMessage
     */
    public static void notify(Context context, ToastPushMessage pushMessage) {
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(context);

        // DEFAULT_CHANNEL_ID is a placeholder. NotificationChannelManager.findChannel maps it to
        // the generated "TOAST-" channel id, and createChannelIfAbsent refuses to create a channel
        // with it.
        ToastNotificationManager.getInstance(context).notify(DEFAULT_CHANNEL_ID, pushMessage, contentIntent);
    }

    /**
     * Notify a push message to the status bar on the default channel.
     *
     * @param context
     * @param pushMessage
     * @param contentIntent
     */
    public static void notify(Context context, ToastPushMessage pushMessage, PendingIntent contentIntent) {
        ToastNotificationManager.getInstance(context).notify(DEFAULT_CHANNEL_ID, pushMessage, contentIntent);
    }

    /**
     * Notify a push message to the status bar on the given channel,
     * using the application's launch intent as content intent.
     *
     * @param context
     * @param channelId
     * @param pushMessage
     */
    public static void notify(Context context, String channelId, ToastPushMessage pushMessage) {
        // When no content intent is given, the application's launch intent opens on tap.
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(context);

        ToastNotificationManager.getInstance(context).notify(channelId, pushMessage, contentIntent);
    }

    /**
     * Notify a push message to the status bar on the given channel.
     *
     * @param context
     * @param channelId
     * @param pushMessage
     * @param contentIntent
     */
    public static void notify(Context context, String channelId, ToastPushMessage pushMessage, PendingIntent contentIntent) {
        ToastNotificationManager.getInstance(context).notify(channelId, pushMessage, contentIntent);
    }

    /**
     * Sets the name shown for the default notification channel.
     *
     * @param context
     * @param name
     */
    public static void setDefaultChannelName(Context context, String name) {
        // The name is only stored in preferences. getDefaultChannel applies it to the existing
        // default channel when the stored name differs, without replacing the channel.
        NotificationChannelManager.getInstance(context).setChannelName(name);
    }

    /**
     * Returns the library's default options about displaying notification.
     *
     * @param context
     * @return The default ToastNotificationOptions.
     * @see #setDefaultOptions(Context, ToastNotificationOptions)
     */
    public static ToastNotificationOptions getDefaultOptions(Context context) {
        return ToastNotificationManager.getInstance(context).getDefaultOptions();
    }

    /**
     * Sets the library's default options about displaying notification.
     *
     * @param context
     * @param options
     */
    public static void setDefaultOptions(Context context, ToastNotificationOptions options) {
        // getDefaultChannel reads the options kept in NotificationPreferences. A difference in
        // importance, light color, vibration or sound from the existing channel makes it delete
        // that channel and create one under a new id.
        ToastNotificationManager.getInstance(context).setDefaultOptions(options);
    }

    /**
     * Sets the listener for notification actions.
     *
     * @param listener
     */
    public static void setOnActionListener(OnActionListener listener) {
        // This is a separate listener type from the one setReplyActionListener uses.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * Sets the listener for notification clicks.
     *
     * @param onClickListener
     */
    public static void setOnClickListener(OnClickListener onClickListener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, onClickListener);
    }

    /**
     * Sets the listener for reply actions.
     *
     * @param replyActionListener
     * @deprecated use {@link #setOnActionListener(OnActionListener)}.
     */
    @Deprecated
    public static void setReplyActionListener(ReplyActionListener replyActionListener) {
        // This registers under DEPRECATED_RECEIVE_ACTION, not RECEIVE_ACTION.
        PushListenerManager.getInstance().setListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION, replyActionListener);
    }
}

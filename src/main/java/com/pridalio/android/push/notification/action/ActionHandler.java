package com.pridalio.android.push.notification.action;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Carries out the action of a notification button that {@link NotificationActionReceiver} got.
 */
public abstract class ActionHandler {
    private static final String REPLY_INPUT_ID = "toast.push.action.reply";

    public abstract void execute(Context context, NotificationActionIntent notificationActionIntent);

    /**
     * Takes the notification away and tells the action listener which button was pressed.
     */
    static void cancelAndReport(Context context, NotificationActionIntent intent) {
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());
        PushListenerManager.getInstance().onReceiveAction(PushAction.newBuilder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getNotificationChannel())
                .setMessage(intent.getMessage())
                .build());
    }

    /**
     * The notification action for a message's button; pressing it reaches
     * {@link NotificationActionReceiver}, with the typed text for a reply button.
     */
    public static Notification.Action newAction(Context context, ButtonInfo button, int notificationId,
                                                String channelId, ToastPushMessage message) {
        PushAction.ActionType actionType = PushAction.ActionType.from(button.getButtonType());
        NotificationActionIntent.Builder intentBuilder = new NotificationActionIntent.Builder(context)
                .setActionType(actionType)
                .setNotificationId(notificationId)
                .setNotificationChannel(channelId)
                .setMessage(message);
        RemoteInput remoteInput = null;
        if (actionType == PushAction.ActionType.REPLY) {
            intentBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, REPLY_INPUT_ID);
            remoteInput = new RemoteInput.Builder(REPLY_INPUT_ID).setLabel(button.getHint()).build();
        } else if (actionType == PushAction.ActionType.OPEN_URL) {
            intentBuilder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
        }
        // A reply's intent must stay mutable, so that the system can add the typed text to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.createNewId(),
                intentBuilder.build(), remoteInput != null ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, button.getName(), pendingIntent);
        if (remoteInput != null) {
            actionBuilder.addRemoteInput(remoteInput);
        }
        return actionBuilder.build();
    }
}

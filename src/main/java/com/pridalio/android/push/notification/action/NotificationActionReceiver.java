/*
 * Broadcast entry point for notification actions. It parses the received Intent into a
 * NotificationActionIntent, records an OPENED analytics event unless the action is a dismissal,
 * and hands the intent to the handler for its action type.
 */
package com.pridalio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushAction;

/**
 * Receive intent for executing push action.<p>
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationActionReceiver.class.getSimpleName();

    private void handleIntent(Context context, Intent intent) {
        NotificationActionIntent notificationActionIntent = NotificationActionIntent.fromIntent(intent);
        // An intent missing any required extra, or holding an invalid one, is logged and dropped
        // without running a handler.
        if (notificationActionIntent == null){
            PushLog.w(TAG, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType actionType = notificationActionIntent.getActionType();
        // A dismissal is not counted as an open; every other type sends the event before its
        // handler runs, and only when the message has analytics enabled.
        if (actionType != PushAction.ActionType.DISMISS) {
            if (notificationActionIntent.getMessage().isAnalyticsEnabled()) {
                ToastPushAnalytics.sendEvent(context,
                        ToastPushAnalytics.getAnalyticsEvent(context,
                                "OPENED",
                                notificationActionIntent.getMessage()));
            }
        }

        ActionHandler handler = null;
        switch(actionType) {
            case REPLY:
                handler = new ReplyActionHandler();
                break;
            case OPEN_URL:
                handler = new OpenUrlActionHandler();
                break;
            case OPEN_APP:
                handler = new OpenAppActionHandler();
                break;
            // DISMISS runs its handler inside the case and returns, so it never reaches the shared
            // call below.
            case DISMISS:
                handler = new DismissActionHandler();
                handler.execute(context, notificationActionIntent);
                return;
            default:
                break;
        }
        handler.execute(context, notificationActionIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

}

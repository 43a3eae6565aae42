/*
 * Handles an open-app button: it sends the app's launch PendingIntent, then cancels the
 * notification and reports the action.
 */
package com.pridalio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * {@link ActionHandler} for ActionType.OPEN_APP: brings up the app's launch activity.
 */
public class OpenAppActionHandler extends ActionHandler {
    private static final String TAG = OpenAppActionHandler.class.getSimpleName();

    @Override
    public void execute(Context context, NotificationActionIntent notificationActionIntent) {
        try {
            // A cancelled launch intent is only logged, and the notification is still cancelled
            // and the action still reported.
            NotificationUtils.getApplicationContentIntent(context).send();
        } catch (PendingIntent.CanceledException e) {
            PushLog.w(TAG, "The app could not be opened", e);
        }
        cancelAndReport(context, notificationActionIntent);
    }
}

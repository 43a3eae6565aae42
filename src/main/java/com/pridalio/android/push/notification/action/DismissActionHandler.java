package com.pridalio.android.push.notification.action;

import android.content.Context;

/**
 * {@link ActionHandler} for ActionType.DISMISS: only takes the notification away.
 */
public class DismissActionHandler extends ActionHandler {

    @Override
    public void execute(Context context, NotificationActionIntent notificationActionIntent) {
        cancelAndReport(context, notificationActionIntent);
    }
}

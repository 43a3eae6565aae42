/*
 * Handles an open-url button: it reads the link that ActionHandler.newAction stored under
 * OPEN_URL_LINK and tries to open it. It then cancels the notification and reports the action.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * {@link ActionHandler} for ActionType.OPEN_URL: opens the button's link.
 */
public class OpenUrlActionHandler extends ActionHandler {
    private static final String TAG = OpenUrlActionHandler.class.getSimpleName();

    @Override
    public void execute(Context context, NotificationActionIntent notificationActionIntent) {
        String url = notificationActionIntent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);
        // When nothing can open the link, the failure is only logged, and the report follows
        // either way.
        if (!NotificationUtils.openURL(context, url)) {
            PushLog.w(TAG, "Nothing opens the url : " + url);
        }
        cancelAndReport(context, notificationActionIntent);
    }
}

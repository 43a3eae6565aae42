package com.pridalio.android.push.notification;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Where a tap on a push notification lands: it reports the message as opened to the click
 * listener (and to analytics when the message asks for receipts), sends the notification's own
 * content intent and finishes without showing anything.
 */
public class NotificationClickActivity extends Activity {
    private static final String TAG = "NotificationClickActivity";

    static final String EXTRA_MESSAGE = "com.pridalio.android.push.notification.message";
    static final String EXTRA_CONTENT_INTENT = "com.pridalio.android.push.notification.contentIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastPushMessage message = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        if (message != null) {
            if (message.isAnalyticsEnabled()) {
                ToastPushAnalytics.sendEvent(this, ToastPushAnalytics.getAnalyticsEvent(this, "OPENED", message));
            }
            PushListenerManager.getInstance().onClickNotification(message);
        }
        PendingIntent contentIntent = getIntent().getParcelableExtra(EXTRA_CONTENT_INTENT);
        if (contentIntent != null) {
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.w(TAG, "The content intent was cancelled", e);
            }
        }
        finish();
    }
}

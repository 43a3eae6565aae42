package com.pridalio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.ToastNotification;

/**
 * 푸시 메시지를 받기 위한 구현체로, 사용자는 이를 Manifest에 등록해 메시지 수신을 위한 엔드포인트를 제공할 수 있다.
 *
 * {@code ToastPushMessageReceiver}를 상속하면 받은 메시지를 처리할 수 있다.
 */
public abstract class ToastPushMessageReceiver extends BroadcastReceiver {
    /**
     * The action of the broadcast that brings a received message; the app's receiver declares it.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "com.pridalio.android.push.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "com.pridalio.android.push.message";
    public static final String EXTRA_SENDER = "com.pridalio.android.push.sender";

    /**
     * 푸시 메시지의 내용으로 {@link PendingIntent}를 생성하여 가져온다.
     *
     * @param context {@link Context}
     * @param message 수신된 {@link ToastRemoteMessage}
     * @param defaultIntent 함께 전달할 {@link PendingIntent}
     *
     * @return 푸시 메시지의 내용으로 생성된 {@link PendingIntent}
     *
     * @see ToastNotification#getServiceIntent(Context, ToastPushMessage, PendingIntent)
     */
    public final PendingIntent getNotificationServiceIntent(Context context, ToastRemoteMessage message, PendingIntent defaultIntent) {
        // Unwraps the push message and builds the intent from it together with defaultIntent.
        return ToastNotification.getServiceIntent(context, message.getMessage(), defaultIntent);
    }

    /**
     * 앱이 foreground 상태면 `true`를 반환한다.
     *
     * @return 앱이 foreground 상태이면 `true`
     *
     * @see ActivityLifecycleTracker#isForeground()
     */
    public final boolean isAppForeground(){
        return ActivityLifecycleTracker.isForeground();
    }

    /**
     * 푸시 메시지를 위한 새로운 알림을 등록한다.
     *
     * @param context {@link Context}
     * @param id 푸시 알림의 id
     * @param notification 푸시 알림을 구성하는 {@link Notification}
     *
     * @see ToastNotification#notify(Context, int, android.app.Notification)
     */
    public final void notify(Context context, int id, Notification notification){
        ToastNotification.notify(context, id, notification);
    }

    /**
     * 푸시 메시지를 위한 새로운 알림을 생성해 등록한다.
     *
     * @param context {@link Context}
     * @param message {@link ToastRemoteMessage}
     *
     * @see ToastNotification#notify(Context, String, ToastPushMessage)
     */
    public final void notify(Context context, ToastRemoteMessage message){
        // Uses the message's channel id. Messages built by onReceive always carry
        // "toast-default-channel".
        ToastNotification.notify(context, message.getChannelId(), message.getMessage());
    }

    /**
     * 푸시 메시지를 위한 새로운 알림을 생성해 등록한다. 알림에는 전달한 {@link PendingIntent}를 사용한다.
     *
     * @param context {@link Context}
     * @param message {@link ToastRemoteMessage}
     * @param contentIntent 사용자가 노출된 알림을 선택하는 경우 수행할 {@link Intent}를 가진 {@link PendingIntent} 객체
     *
     * @see ToastNotification#notify(Context, String, ToastPushMessage, PendingIntent)
     */
    public final void notify(Context context, ToastRemoteMessage message, PendingIntent contentIntent){
        // Same as notify(context, message) except that contentIntent is used when the notification
        // is selected.
        ToastNotification.notify(context, message.getChannelId(), message.getMessage(), contentIntent);
    }

    /**
     * 푸시 메시지를 수신한 경우 호출되는 콜백이다. {@code ToastPushMessageReceiver}를 상속하는 곳에서
     * 이 콜백을 구현하면 푸시 메시지를 수신한 경우 정의된 작업을 수행할 수 있다.
     *
     * @param context 푸시 메시지를 전달한 Android {@link Context}
     * @param message 수신된 {@link ToastRemoteMessage}
     */
    public abstract void onMessageReceived(Context context, ToastRemoteMessage message);

    @Override
    public final void onReceive(Context context, Intent intent){
        // The extra keys must match the ones used by the sender of this broadcast. A missing
        // message extra gives null, which is passed on unchecked.
        ToastPushMessage pushMessage = intent.getParcelableExtra(EXTRA_MESSAGE);
        String sender = intent.getStringExtra(EXTRA_SENDER);
        // Every message received here gets the fixed default channel id, whatever the payload
        // contains.
        ToastRemoteMessage remoteMessage = new ToastRemoteMessage("toast-default-channel", pushMessage, sender);
        onMessageReceived(context, remoteMessage);
    }
}

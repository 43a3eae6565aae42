/*
 * Handles a reply action. It cancels the notification, pulls the typed text out of the RemoteInput
 * results using the reply input id carried as a parameter, and reports the action to
 * PushListenerManager even when no text was found. When text exists and a listener is registered
 * under the deprecated receive-action type, it also builds a ReplyActionResult with all extras
 * flattened to strings and delivers it on the UI thread.
 */
package com.pridalio.android.push.notification.action;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * ActionType.REPLY을 처리하는 {@link ActionHandler} 구현체.
 * <p/>
 * SDK 20 이상의 디바이스에서만 동작한다.
 */
public class ReplyActionHandler extends ActionHandler {

    private static final String TAG = ReplyActionHandler.class.getSimpleName();

    private CharSequence getUserReplyText(NotificationActionIntent notificationActionIntent) {
        // RemoteInput needs API 20 or newer; on older devices the reply text is always null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            String inputId = notificationActionIntent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID);
            if (inputId == null) {
                PushLog.e(TAG, "Input id is null.");
                return null;
            }

            Bundle bundle = RemoteInput.getResultsFromIntent(notificationActionIntent);
            if (bundle == null) {
                PushLog.e(TAG, "Bundle in RemoteInput is null.");
                return null;
            }

            // Returns null when the results bundle has no entry for this input id.
            return bundle.getCharSequence(inputId);
        }
        return null;
    }

    private void sendReplyAction(NotificationActionIntent actionIntent, CharSequence userInput) {
        PushAction.Builder actionBuilder = PushAction.newBuilder(actionIntent.getActionType())
                .setNotificationId(actionIntent.getNotificationId())
                .setNotificationChannel(actionIntent.getNotificationChannel())
                .setMessage(actionIntent.getMessage())
                .setUserText(userInput);
        PushListenerManager.getInstance().onReceiveAction(actionBuilder.build());
    }

    @Override
    public void execute(final Context context, NotificationActionIntent notificationActionIntent) {
        // notification cancel
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        // Cancelled first, so the notification goes away even when no text is read or no listener
        // is set.
        notificationManager.cancel(notificationActionIntent.getNotificationId());

        // get user input text
        CharSequence userInput = getUserReplyText(notificationActionIntent);

        // Sent before the null check, so PushListenerManager receives the action with a null user
        // text when reading failed.
        sendReplyAction(notificationActionIntent, userInput);

        if (userInput == null) {
            PushLog.e(TAG, "UserText is null.");
            return ;
        }

        final PushListener listener =
                PushListenerManager.getInstance().getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION);

        // check listener
        if (listener == null) {
            return ;
        }

        // Every non-null extra becomes a string through toString, including the type, id, channel
        // and message entries written by NotificationActionIntent.
        HashMap<String, String> dataMap = new HashMap<String, String>();
        Bundle bundle = notificationActionIntent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value != null) {
                    dataMap.put(key, value.toString());
                }
            }
        }

        final ReplyActionListener.ReplyActionResult result = new ReplyActionListener.ReplyActionResult(
                notificationActionIntent,
                userInput,
                notificationActionIntent.getNotificationId(),
                notificationActionIntent.getNotificationChannel(),
                dataMap);
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the listener registered for this type implements
                // ReplyActionListener; otherwise it throws on the UI thread.
                ReplyActionListener replyActionListener = (ReplyActionListener) listener;
                replyActionListener.onReceiveReplyAction(context, result);
            }
        });
    }
}

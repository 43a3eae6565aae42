/*
 * Turns the extras of an incoming provider broadcast into a ToastPushMessage and passes it on in
 * two steps. First it goes straight to the receive listener, with whether the app is in the
 * foreground. Then it goes out as a broadcast within this package, carrying the message and the
 * sender. Title and body are read from the same flattened map that the message keeps as its data.
 */
package com.pridalio.android.push.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.stubs.push.FcmProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes a data message from the "FCM" provider and hands it on: the receive listener hears it,
 * and the app's {@link ToastPushMessageReceiver} gets it through
 * {@link ToastPushMessageReceiver#ACTION_MESSAGE_RECEIVED}.
 */
public class FcmMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Values are read with getString, so a key holding a non-string value maps to null.
        // Without a bundle the map stays empty, and title and body are null.
        Map<String, String> data = new HashMap<>();
        Bundle bundle = intent.getBundleExtra(FcmProvider.EXTRA_DATA);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                data.put(key, bundle.getString(key));
            }
        }
        ToastPushMessage message = new ToastPushMessage(context, FcmPushService.PUSH_TYPE,
                data.get(ToastPushMessage.EXTRA_TITLE_KEY), data.get(ToastPushMessage.EXTRA_BODY_KEY), data);

        PushListenerManager.getInstance().onReceiveMessage(message, ActivityLifecycleTracker.isForeground());
        // setPackage limits delivery to this app's own receivers, and this runs after the listener
        // has already been told.
        context.sendBroadcast(new Intent(ToastPushMessageReceiver.ACTION_MESSAGE_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(ToastPushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(ToastPushMessageReceiver.EXTRA_SENDER, intent.getStringExtra(FcmProvider.EXTRA_FROM)));
    }
}

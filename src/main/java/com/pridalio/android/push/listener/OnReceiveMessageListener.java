package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Called on the UI thread for each push message received, with whether the app was in the
 * foreground.
 */
public interface OnReceiveMessageListener extends PushListener {
    void onReceive(ToastPushMessage message, boolean isForeground);
}

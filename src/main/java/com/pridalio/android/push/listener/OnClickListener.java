package com.pridalio.android.push.listener;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Called on the UI thread when the user opens a push notification.
 */
public interface OnClickListener extends PushListener {
    void onClick(ToastPushMessage message);
}

package com.pridalio.android.push.listener;

/**
 * Called on the UI thread when the user presses a button of a push notification.
 */
public interface OnActionListener extends PushListener {
    void onAction(PushAction action);
}

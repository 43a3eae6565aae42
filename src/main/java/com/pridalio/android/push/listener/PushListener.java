package com.pridalio.android.push.listener;

/**
 * A listener the app sets for push events; {@link Type} names the event it listens to.
 */
public interface PushListener {
    enum Type {
        RECEIVE_MESSAGE,
        CLICK_NOTIFICATION,
        RECEIVE_ACTION,
        DEPRECATED_RECEIVE_ACTION
    }
}

/*
 * Singleton receive listener that forwards each message to GamebasePushInitProvider.onPushReceive,
 * along with the flag telling whether the app was in the foreground. Because the constructor is
 * private, INSTANCE is the only one.
 */
package com.pridalio.android.gamebase.push;

import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.message.ToastPushMessage;

public final class GamebasePushInitReceiveListener implements OnReceiveMessageListener {
    public static final GamebasePushInitReceiveListener INSTANCE = new GamebasePushInitReceiveListener();

    private GamebasePushInitReceiveListener() {}

    @Override
    public final void onReceive(ToastPushMessage message, boolean isForeground) {
        GamebasePushInitProvider.onPushReceive(message, isForeground);
    }
}

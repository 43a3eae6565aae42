/*
 * Singleton click listener that hands each clicked ToastPushMessage straight to
 * GamebasePushInitProvider.onPushClick. The private constructor leaves INSTANCE as the sole object
 * to register.
 */
package com.pridalio.android.gamebase.push;

import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.message.ToastPushMessage;

public final class GamebasePushInitClickListener implements OnClickListener {
    public static final GamebasePushInitClickListener INSTANCE = new GamebasePushInitClickListener();

    private GamebasePushInitClickListener() {}

    @Override
    public final void onClick(ToastPushMessage message) {
        GamebasePushInitProvider.onPushClick(message);
    }
}

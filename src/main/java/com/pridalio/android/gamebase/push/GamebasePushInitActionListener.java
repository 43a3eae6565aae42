/*
 * Singleton that forwards every push action it receives to GamebasePushInitProvider.onPushAction.
 * The private constructor keeps INSTANCE the only object that can be registered.
 */
package com.pridalio.android.gamebase.push;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.PushAction;

public final class GamebasePushInitActionListener implements OnActionListener {
    public static final GamebasePushInitActionListener INSTANCE = new GamebasePushInitActionListener();

    private GamebasePushInitActionListener() {}

    @Override
    public final void onAction(PushAction action) {
        GamebasePushInitProvider.onPushAction(action);
    }
}

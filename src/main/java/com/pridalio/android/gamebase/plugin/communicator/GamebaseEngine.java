/*
 * Static holder through which plugin code reaches the host's current Activity, asked anew on each
 * call from a registered listener.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

public class GamebaseEngine {
    public static String ENGINE_TYPE;

    private static GamebaseCurrentActivityListener gamebaseCurrentActivityListener;

    public static Activity getCurrentActivity()
    {
        // Throws NullPointerException if no listener was set first.
        return gamebaseCurrentActivityListener.onCurrentActivity();
    }

    public static void setGamebaseCurrentActivityListener(GamebaseCurrentActivityListener listener) {
        gamebaseCurrentActivityListener = listener;
    }
}

/*
 * Keeps one process-wide set of server-push listeners. notifyServerPushData calls each listener in
 * turn on the caller's thread. The foreground listener it hands out only writes a debug line on
 * each foreground or background change.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ForegroundTracker.ForegroundListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.ServerPushDataListener;
import com.pridalio.android.gamebase.serverpush.ServerPushData;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the server pushes on to the SDK's own listeners (the internal report); its lifecycle
 * listener logs the app's foreground changes.
 */
public final class EventObserverManager {
    private static final String TAG = "EventObserverManager";
    private static final EventObserverManager INSTANCE = new EventObserverManager();

    /**
     * Copy-on-write set: a listener added twice is kept once, and the loop in notifyServerPushData
     * walks a snapshot, so a listener may add or clear during a push.
     */
    private final Set<ServerPushDataListener> listeners = new CopyOnWriteArraySet<>();

    private final ForegroundListener lifecycleListener = new ForegroundListener() {
        @Override
        public void onEnterForeground() {
            Logger.d(TAG, "onEnterForeground()");
        }

        @Override
        public void onEnterBackground() {
            Logger.d(TAG, "onEnterBackground()");
        }
    };

    private EventObserverManager() {
    }

    public static EventObserverManager getInstance() {
        return INSTANCE;
    }

    public ForegroundListener getLifecycleListener() {
        return lifecycleListener;
    }

    public void addListener(final ServerPushDataListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes every listener at once; a single listener cannot be removed.
     */
    public void removeAllListeners() {
        listeners.clear();
    }

    public void notifyServerPushData(final ServerPushData serverPushData) {
        // An exception from one listener ends the loop and reaches the caller, so later listeners
        // miss that push.
        for (ServerPushDataListener listener : listeners) {
            listener.onServerPushData(serverPushData);
        }
    }
}

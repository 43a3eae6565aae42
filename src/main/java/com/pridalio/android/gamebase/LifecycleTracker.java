/*
 * Relays app foreground and background transitions from ForegroundTracker to a set of registered
 * listeners. startTracking must be called with the Application to initialize ForegroundTracker and
 * subscribe this singleton; until then no events reach the listeners. Each event goes
 * synchronously to every listener in registration order, on the thread from which
 * ForegroundTracker calls in. GamebaseHeartbeat and LaunchingManager use it to start and stop
 * their periodic work.
 */
package com.pridalio.android.gamebase;

import android.app.Application;

import com.pridalio.android.gamebase.base.ForegroundTracker;
import com.pridalio.android.gamebase.base.ForegroundTracker.ForegroundListener;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/*package private*/ final class LifecycleTracker implements ForegroundListener {

    private static final String TAG = "GamebaseLifecycleTracker";

    // region ForegroundListener
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        // The loop runs over a snapshot, so a listener may add or remove listeners during its
        // callback without breaking it; the change affects only later events.
        for (final ForegroundListener listener: listeners) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        // Same snapshot behavior as the foreground loop; listeners are told in registration order.
        for (final ForegroundListener listener: listeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }
    // endregion

    private static class InstanceHolder {
        /**
         * Holder idiom: created lazily and thread-safely on the first getInstance call.
         */
        private static final LifecycleTracker INSTANCE = new LifecycleTracker();
    }

    public static LifecycleTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Copy-on-write set: add and remove report whether membership changed. A listener added twice
     * still gets one event.
     */
    private final Set<ForegroundListener> listeners = new CopyOnWriteArraySet<>();

    private LifecycleTracker() {}

    public void startTracking(final Application application) {
        Logger.d(TAG, "startTracking()");

        ForegroundTracker.initialize(application);
        // The tracker must be initialized with the Application before this singleton subscribes to
        // it.
        ForegroundTracker.addListener(this);
    }

    public boolean addListener(final ForegroundListener listener) {
        // Null is rejected through Validate rather than ignored; returns false when the listener
        // was already registered.
        Validate.checkNotNull(listener, "listener");
        return listeners.add(listener);
    }

    public boolean removeListener(final ForegroundListener listener) {
        Validate.checkNotNull(listener, "listener");
        // Returns false when the listener was not registered.
        return listeners.remove(listener);
    }
}

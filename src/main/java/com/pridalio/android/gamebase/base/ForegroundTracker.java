/*
 * Turns activity start and stop events into foreground and background notifications. initialize
 * registers one lifecycle callback, on its first call only, whose start and stop handlers call
 * update. update compares ActivityLifecycleTracker's foreground state with the last state seen
 * here and notifies every listener only when it changes. Until initialize runs, no listener is
 * ever notified.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;

import com.pridalio.android.application.ActivityLifecycleTracker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners when the app's first activity starts (foreground) and its last one stops
 * (background), counting started activities through ActivityLifecycleTracker.
 */
public final class ForegroundTracker {

    public interface ForegroundListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    /**
     * Copy-on-write set, so listeners may be added while update iterates, and a listener added
     * twice is kept once.
     */
    private static final Set<ForegroundListener> listeners = new CopyOnWriteArraySet<>();
    private static boolean foreground;
    private static boolean initialized;

    private ForegroundTracker() {
    }

    public static synchronized void initialize(final Application application) {
        // Runs before the initialized check, so every call still reaches
        // ActivityLifecycleTracker.initialize; only the callback registration is guarded.
        ActivityLifecycleTracker.initialize(application);
        if (initialized) {
            return;
        }
        initialized = true;
        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity) {}
            @Override public void onActivityStarted(Activity activity) { update(); }
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) { update(); }
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void update() {
        final boolean now = ActivityLifecycleTracker.isForeground();
        // An event that leaves the state unchanged, such as a start while already foreground,
        // notifies nobody.
        if (now == foreground) {
            return;
        }
        foreground = now;
        for (ForegroundListener listener : listeners) {
            if (now) {
                listener.onEnterForeground();
            } else {
                listener.onEnterBackground();
            }
        }
    }

    public static void addListener(final ForegroundListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads the tracker directly, so the result can differ from the cached foreground flag until
     * the next start or stop event.
     */
    public static boolean isForeground() {
        return ActivityLifecycleTracker.isForeground();
    }
}

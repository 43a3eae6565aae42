/*
 * Counts the app's activities through one Application.ActivityLifecycleCallbacks registered by
 * initialize. It tracks created minus destroyed and started minus stopped, and neither count goes
 * below zero. Each lifecycle step updates its count first, then calls every registered
 * ActivityLifecycleCallbacks in registration order with only the activity. Until initialize runs
 * both counts read 0 and isForeground is false, so an activity started before initialize is never
 * counted.
 */
package com.pridalio.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities once {@link #initialize(Application)} has run: how many exist, and
 * whether one is started. Callbacks registered here hear each step with the activity alone.
 */
public class ActivityLifecycleTracker {

    public interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    // Copy-on-write, so a callback may unregister itself while being called.
    private static final List<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    private static Application application;
    /**
     * Updated from the framework's lifecycle callbacks, which arrive on the main thread.
     */
    private static int createdCount;
    private static int startedCount;

    /**
     * Follows the given application's activities; a repeated call with the same one does nothing.
     */
    public static synchronized void initialize(Application app) {
        // The check compares references; a different Application resets both counts to 0 and
        // registers another listener.
        if (application == app) {
            return;
        }
        application = app;
        createdCount = 0;
        startedCount = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createdCount++;
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Kept at zero or above, since an activity started before initialize can still
                // report a stop; e.g. a stop when the count is 0 leaves 0, not -1.
                startedCount = Math.max(0, startedCount - 1);
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            // No count and no callback: the tracker's own interface has no saved-state step.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Kept at zero or above, as in onActivityStopped.
                createdCount = Math.max(0, createdCount - 1);
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    public static int getCreatedActivityCount() {
        return createdCount;
    }

    /**
     * True while at least one activity sits between onStart and onStop; e.g. moving from activity
     * A to B starts B before A stops, so the count goes 1, 2, 1 and stays in the foreground.
     */
    public static boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * Duplicates are kept, so a callback added twice is called twice per step; a remove takes out
     * one copy.
     */
    public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public static void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }
}

package com.pridalio.android.gamebase.base.startup;

import android.os.SystemClock;

/**
 * Remembers when the last initialize started (elapsed realtime, ms; 0 before any).
 */
public final class StartupTracker {
    public static final StartupTracker instance = new StartupTracker();

    private volatile long initializeStartedAt;

    private StartupTracker() {
    }

    public void onInitializeStarted() {
        initializeStartedAt = SystemClock.elapsedRealtime();
    }
}

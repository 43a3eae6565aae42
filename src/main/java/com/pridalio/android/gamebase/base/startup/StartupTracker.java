package com.pridalio.android.gamebase.base.startup;

/**
 * Hears that an initialize started. No part of the SDK reads the start time, so none is kept.
 */
public final class StartupTracker {
    public static final StartupTracker instance = new StartupTracker();

    private StartupTracker() {
    }

    public void onInitializeStarted() {
    }
}

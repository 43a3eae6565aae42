package com.pridalio.android.gamebase;

/**
 * The app-wide holders that the public API reaches without an initialized core.
 */
public final class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public static ObserverManager getObserverManager() {
        return ObserverManager.getInstance();
    }
}

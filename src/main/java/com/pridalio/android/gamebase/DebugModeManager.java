/*
 * Holds the SDK's debug-mode flag and passes each change to GamebaseSystemInfo and to every
 * registered Debuggable. setDebugMode stores the flag, mirrors it into the system-info singleton,
 * then notifies the Debuggables in turn. The constructor runs it once with the build-time default,
 * before any Debuggable can be registered.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/*package private*/ final class DebugModeManager extends LaunchingInfoAdapter {

    public static final boolean DEBUG = GamebaseBuildConfig.DEBUG_MODE;

    private final AtomicBoolean debugMode = new AtomicBoolean(DEBUG);
    /**
     * Copy-on-write set: a Debuggable added twice is notified once, and notifyDebugMode's loop is
     * not disturbed if one is added or removed while it runs.
     */
    private final Set<Debuggable> debuggables = new CopyOnWriteArraySet<Debuggable>();

    public DebugModeManager() {
        setDebugMode(DEBUG);
    }

    public void addDebuggable(final Debuggable debuggable) {
        // A null Debuggable is ignored silently rather than rejected.
        if (debuggable == null) {
            return;
        }
        debuggables.add(debuggable);
    }

    public void removeDebuggable(final Debuggable debuggable) {
        if (debuggable == null) {
            return;
        }
        debuggables.remove(debuggable);
    }

    public void notifyDebugMode(final boolean debugMode) {
        for (final Debuggable debuggable : debuggables) {
            debuggable.onDebugModeChanged(debugMode);
        }
    }

    public void setDebugMode(final boolean debugMode) {
        this.debugMode.set(debugMode);
        GamebaseSystemInfo.getInstance().setDebugMode(debugMode);
        notifyDebugMode(debugMode);
    }

    public boolean isDebugMode() {
        return debugMode.get();
    }

    public void clearDebuggables() {
        debuggables.clear();
    }

    /**
     * Launching info updates do not affect debug mode, so the inherited hook is left empty.
     */
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    }
}

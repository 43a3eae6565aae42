package com.pridalio.android.gamebase;

import android.util.Log;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;

/**
 * Sets how much the SDK logs: everything in debug mode, warnings and errors otherwise.
 */
final class EventConfig implements Debuggable, LaunchingInfoListener {
    @Override
    public void onDebugModeChanged(final boolean debugMode) {
        Logger.setLogLevel(debugMode ? Log.VERBOSE : Log.WARN);
    }

    @Override
    public void onLaunchingInfoUpdate(final LaunchingInfo launchingInfo) {
    }
}

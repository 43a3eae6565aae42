/*
 * Base for launching-info listeners. Subclasses must implement onLaunchingInfoUpdate, while init
 * is an empty hook they may override.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;

public abstract class LaunchingInfoAdapter implements LaunchingInfoListener {
    public void init() {}

    @Override
    public abstract void onLaunchingInfoUpdate(LaunchingInfo info);
}

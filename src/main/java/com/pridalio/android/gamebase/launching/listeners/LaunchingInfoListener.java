/*
 * Single-method callback through which a LaunchingInfo object is delivered to its listener.
 */
package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoListener {
    void onLaunchingInfoUpdate(final LaunchingInfo launchingInfo);
}

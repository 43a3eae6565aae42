package com.pridalio.android.gamebase.internal.listeners;

/**
 * A listener GamebaseHeartbeat accepts; it notifies the ObserverDataListeners among them.
 */
public interface HeartbeatListener {
}

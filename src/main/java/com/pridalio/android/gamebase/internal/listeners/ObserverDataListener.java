/*
 * Heartbeat listener kind that is handed ObserverData; it extends the empty HeartbeatListener
 * marker.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.observer.ObserverData;

public interface ObserverDataListener extends HeartbeatListener {
    void onObserverData(ObserverData observerData);
}

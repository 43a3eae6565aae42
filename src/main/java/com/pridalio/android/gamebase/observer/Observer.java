package com.pridalio.android.gamebase.observer;

/**
 * The game's observer of SDK state changes ("launching", "heartbeat"...).
 */
public interface Observer {
    void onUpdate(ObserverData observerData);
}

/*
 * Keeps a set of observers and posts each notification to each observer as a separate main-thread
 * task. Because the set is copy-on-write, observers can be added or removed while a notification
 * loops; the loop sees the set as it was when it began.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.util.UiThreadHelper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The game's observers; each notification is delivered on the main thread.
 */
public final class ObserverManager {
    private static final ObserverManager INSTANCE = new ObserverManager();

    private final Set<Observer> observers = new CopyOnWriteArraySet<>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(final Observer observer) {
        // Null is ignored, and adding the same observer twice keeps a single entry.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void removeObserver(final Observer observer) {
        observers.remove(observer);
    }

    public void removeAllObservers() {
        observers.clear();
    }

    public void notifyObservers(final ObserverData observerData) {
        // The loop only posts tasks, so the observers run later, in separate tasks; an observer
        // removed after the loop still gets this notification.
        for (final Observer observer : observers) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    observer.onUpdate(observerData);
                }
            });
        }
    }
}

package com.pridalio.android.gamebase.plugin.communicator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-ins' handlers by message scheme (e.g. "gamebase://queryPush"), registered by each
 * plug-in's constructor. A scheme with no handler gives null.
 */
public class DelegateManager {
    private static final DelegateManager instance = new DelegateManager();

    private final Map<String, AsyncListener> asyncDelegates = new ConcurrentHashMap<>();
    private final Map<String, SyncListener> syncDelegates = new ConcurrentHashMap<>();

    public static DelegateManager getInstance() {
        return instance;
    }

    public void addAsyncDelegate(String scheme, AsyncListener listener) {
        asyncDelegates.put(scheme, listener);
    }

    public void addSyncDelegate(String scheme, SyncListener listener) {
        syncDelegates.put(scheme, listener);
    }

    public AsyncListener getAsyncDelegate(String scheme) {
        return asyncDelegates.get(scheme);
    }

    public SyncListener getSyncDelegate(String scheme) {
        return syncDelegates.get(scheme);
    }

    public interface AsyncListener {
        void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener);
    }

    public interface SyncListener {
        String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener);
    }
}

/*
 * Maps plug-in message schemes to async and sync handlers, kept in two separate maps on one shared
 * instance. Plug-ins register through the add methods. A lookup always returns a handler: either
 * the registered one, or a no-op fallback after a warning. A scheme registered only as async still
 * falls back on a sync lookup.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The plug-ins' handlers by message scheme (e.g. "gamebase://queryPush"), registered by each
 * plug-in's constructor. A scheme with no handler is answered as the receiver answers an empty
 * message: nothing is sent back, and a sync call gets "".
 */
public class DelegateManager {
    private static final DelegateManager instance = new DelegateManager();

    private static final AsyncListener UNKNOWN_ASYNC = new AsyncListener() {
        @Override
        public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
        }
    };

    private static final SyncListener UNKNOWN_SYNC = new SyncListener() {
        @Override
        public String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
            return "";
        }
    };

    /**
     * ConcurrentHashMap rejects null keys and values, so adding a null scheme or a null listener
     * throws NullPointerException. Registering a scheme a second time replaces its handler.
     */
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
        // The null check is needed because ConcurrentHashMap.get(null) throws. A null scheme goes
        // straight to the fallback.
        AsyncListener listener = scheme == null ? null : asyncDelegates.get(scheme);
        return listener != null ? listener : unknown(scheme, UNKNOWN_ASYNC);
    }

    public SyncListener getSyncDelegate(String scheme) {
        SyncListener listener = scheme == null ? null : syncDelegates.get(scheme);
        return listener != null ? listener : unknown(scheme, UNKNOWN_SYNC);
    }

    /**
     * Logs a warning on every failed lookup, not only the first, then returns the fallback it was
     * given.
     */
    private static <T> T unknown(String scheme, T listener) {
        Logger.w(GamebasePluginUtil.tag, String.format("No plug-in handles the scheme %s", scheme));
        return listener;
    }

    public interface AsyncListener {
        void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener);
    }

    public interface SyncListener {
        String onSyncDelegate(String jsonData, GamebaseListener gamebaseListener);
    }
}

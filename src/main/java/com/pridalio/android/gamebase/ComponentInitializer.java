package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;

/**
 * Keeps the application context for the parts of the public API that need one.
 */
final class ComponentInitializer {
    private static final ComponentInitializer INSTANCE = new ComponentInitializer();

    private volatile Context context;

    private ComponentInitializer() {
    }

    static ComponentInitializer getInstance() {
        return INSTANCE;
    }

    void initialize(final Context context) {
        this.context = context.getApplicationContext();
    }

    static NetworkInfo getNetworkInfo() {
        return new NetworkInfo(NetworkManager.getActiveNetworkInfo(INSTANCE.context));
    }

    /**
     * The active network: not connected, type -1 and name "NONE" when there is none.
     */
    static final class NetworkInfo {
        private final android.net.NetworkInfo info;

        NetworkInfo(final android.net.NetworkInfo info) {
            this.info = info;
        }

        boolean isConnected() {
            return info != null && info.isConnected();
        }

        int getType() {
            return info == null ? -1 : info.getType();
        }

        String getTypeName() {
            return info == null ? "NONE" : info.getTypeName();
        }
    }
}

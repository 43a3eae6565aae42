/*
 * Reads connectivity from the system ConnectivityManager, while isConnected delegates to the
 * network package's NetworkManager, whose simple name clashes with this class and so is written
 * fully qualified.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkManager {
    private NetworkManager() {
    }

    /**
     * Returns null for a null context, a missing service or no active network.
     */
    public static NetworkInfo getActiveNetworkInfo(final Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(final Context context) {
        return com.pridalio.android.network.NetworkManager.isConnected(context);
    }

    /**
     * The active network's type name ("WIFI", "MOBILE"...), or "NONE" without one.
     */
    public static String getNetworkName(final Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? "NONE" : info.getTypeName();
    }
}

package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.socket.ConnectCallback;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Continues GamebaseCore.initialize once the socket has connected.
 * (Plain body: a later issue fills in launching and the module start-up.)
 */
final class InitializeTask implements ConnectCallback {
    private final GamebaseCore core;
    private final GamebaseDataCallback<LaunchingInfo> callback;
    private final Activity activity;
    private final GamebaseConfiguration configuration;

    InitializeTask(final GamebaseCore core, final GamebaseDataCallback<LaunchingInfo> callback,
                   final Activity activity, final GamebaseConfiguration configuration) {
        this.core = core;
        this.callback = callback;
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void onResult(final GamebaseSocket socket, final GamebaseException error) {
    }
}

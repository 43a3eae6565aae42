/*
 * Acts as the connect callback of initialization. A connect error goes straight to finish.
 * Otherwise launching is started, and its result goes to the same finish. finish switches to the
 * main thread and, only on success, starts the modules with the stored configuration and sets
 * core.initialized, both before the caller's callback runs.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.socket.ConnectCallback;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.util.UiThreadHelper;

/**
 * Continues GamebaseCore.initialize once the socket has connected: launching (with its update,
 * notice and status popups), then the modules are started and Gamebase is initialized. The caller
 * gets the LaunchingInfo, or the error, on the main thread.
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
        // A failed connect skips launching, and the caller gets a null LaunchingInfo with the
        // connect error.
        if (error != null) {
            finish(null, error);
            return;
        }
        core.launchingManager.startLaunching(activity, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, final GamebaseException exception) {
                finish(launchingInfo, exception);
            }
        });
    }

    private void finish(final LaunchingInfo launchingInfo, final GamebaseException error) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    core.initializeModules(activity, configuration);
                    // This is set after the modules have started and before the callback, so code
                    // that the callback runs already finds Gamebase initialized.
                    core.initialized = true;
                }
                // The callback runs on failure too; on failure the modules are not started and the
                // initialized flag is left unchanged.
                callback.onCallback(launchingInfo, error);
            }
        });
    }
}

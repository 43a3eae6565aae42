package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;

/**
 * Runs once the user has answered a status popup. A status that held the game back (an update,
 * a block, a maintenance...) may have changed while the user read it, so the launching cache is
 * made stale: the next check (before login or mapping) asks the server. The listener then runs
 * on the activity's main thread.
 */
final class StatusPopupCallback implements LaunchingStatusPopup.ActionCallback {
    private final LaunchingManager launchingManager;
    private final Activity activity;
    private final LaunchingStatusPopup.ActionCallback listener;

    StatusPopupCallback(final LaunchingManager launchingManager, final Activity activity,
                        final LaunchingStatusPopup.ActionCallback listener) {
        this.launchingManager = launchingManager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        if (!GamebaseCore.isSuccessStatusCode(launchingManager.getStatusCode())) {
            launchingManager.stopChecker();
        }
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConfirm();
                }
            });
        }
    }
}

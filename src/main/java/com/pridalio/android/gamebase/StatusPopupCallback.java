package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;

/**
 * Confirms the status popup's listener once the user has answered the popup.
 * (Plain body: a later issue fills in the launching popups.)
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
        if (listener != null) {
            listener.onConfirm();
        }
    }
}

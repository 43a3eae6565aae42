/*
 * Holds a failed launching result and its error. When the user confirms the update popup, it hands
 * the launching info together with that error to the LaunchingInfoCallback's callback, and skips
 * the call if that callback is null.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;

/**
 * After the update popup of a failed launching: the caller gets the failure.
 */
final class UpdateFailedCallback implements LaunchingStatusPopup.ActionCallback {
    private final LaunchingInfoCallback launchingCallback;
    private final LaunchingInfo launchingInfo;
    private final GamebaseException error;

    UpdateFailedCallback(final LaunchingInfoCallback launchingCallback, final LaunchingInfo launchingInfo,
                         final GamebaseException error) {
        this.launchingCallback = launchingCallback;
        this.launchingInfo = launchingInfo;
        this.error = error;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onConfirm() {
        if (launchingCallback.callback != null) {
            launchingCallback.callback.onCallback(launchingInfo, error);
        }
    }
}

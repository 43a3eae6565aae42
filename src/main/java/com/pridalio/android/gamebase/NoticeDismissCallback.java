/*
 * Chains the launching popups. When the notice popup closes, the status popup is shown through the
 * manager and activity held by the LaunchingInfoCallback. The caller's callback gets the launching
 * info, with no error, only after the user confirms the status popup.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;

/**
 * After the launching notice: the status popup, then the caller gets the launching info.
 */
final class NoticeDismissCallback implements NoticePopup.NoticeCallback {
    private final LaunchingInfoCallback launchingCallback;
    private final LaunchingInfo launchingInfo;

    NoticeDismissCallback(final LaunchingInfoCallback launchingCallback, final LaunchingInfo launchingInfo) {
        this.launchingCallback = launchingCallback;
        this.launchingInfo = launchingInfo;
    }

    @Override
    public void onDismiss() {
        launchingCallback.launchingManager.showLaunchingStatusPopup(launchingCallback.activity, launchingInfo,
                new LaunchingStatusPopup.ActionCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onConfirm() {
                        // A null callback is skipped, but both popups are still shown.
                        if (launchingCallback.callback != null) {
                            launchingCallback.callback.onCallback(launchingInfo, null);
                        }
                    }
                });
    }
}

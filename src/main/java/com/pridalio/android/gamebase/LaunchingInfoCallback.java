/*
 * Continues the launch flow once the checker delivers launching info or an error, choosing between
 * the update popup and the notice popup.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

class LaunchingInfoCallback implements GamebaseDataCallback<LaunchingInfo> {
    final LaunchingManager launchingManager;
    final Activity activity;
    final GamebaseDataCallback callback;

    LaunchingInfoCallback(final LaunchingManager launchingManager,
                                   final Activity activity,
                                   final GamebaseDataCallback callback) {
        this.launchingManager = launchingManager;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCallback(final LaunchingInfo launchingInfo, final GamebaseException error) {
        // On error, UpdateFailedCallback takes over after any update popup, and both listener
        // registration and the notice popup are skipped.
        if (error != null) {
            launchingManager.showUpdatePopup(activity, error,
                new UpdateFailedCallback(this, launchingInfo, error));
            return;
        }

        // Registered only after a successful fetch, so foreground events start and stop the
        // checker from then on; the tracker's set keeps repeated launches from adding it twice.
        LifecycleTracker.getInstance().addListener(launchingManager);

        // isSandboxMode throws when no launching info is available yet.
        if (launchingManager.isSandboxMode()) {
            SimpleToast.showToast(activity, "Sandbox environment...", 0);
        }

        // NoticeDismissCallback continues the flow after the notice closes, or at once when there
        // is no notice.
        launchingManager.showNoticePopup(activity, launchingInfo, new NoticeDismissCallback(this, launchingInfo));
    }
}

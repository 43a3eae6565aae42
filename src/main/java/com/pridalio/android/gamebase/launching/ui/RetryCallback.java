package com.pridalio.android.gamebase.launching.ui;

/**
 * The re-shown update-recommended popup's "update later": continues with the original callback.
 */
final class RetryCallback implements LaunchingStatusPopup.ActionCallback {
    final PopupRetryRunnable retryRunnable;

    RetryCallback(final PopupRetryRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onConfirm() {
        retryRunnable.updatePopup.callback.onConfirm();
    }
}

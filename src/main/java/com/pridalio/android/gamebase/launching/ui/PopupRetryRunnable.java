/*
 * Shows the update-recommended dialog again, using the activity, message and store URL held by the
 * given UpdateRecommendedPopup, and passes a RetryCallback built from this runnable.
 */
package com.pridalio.android.gamebase.launching.ui;

class PopupRetryRunnable implements Runnable {
    final UpdateRecommendedPopup updatePopup;

    PopupRetryRunnable(final UpdateRecommendedPopup updatePopup) {
        this.updatePopup = updatePopup;
    }

    @Override
    public void run() {
        updatePopup.popup.showUpdateRecommendedPopup(updatePopup.activity, updatePopup.message, updatePopup.marketUrl, new RetryCallback(this));
    }
}

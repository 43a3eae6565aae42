package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;

/**
 * The state of one update-recommended popup. When the user comes back from the market, the popup
 * shows again, so the game goes on only through "update later".
 */
final class UpdateRecommendedPopup implements MarketOpener.CloseListener {
    final LaunchingStatusPopup popup;
    final Activity activity;
    final String message;
    final String marketUrl;
    final LaunchingStatusPopup.ActionCallback callback;

    UpdateRecommendedPopup(final LaunchingStatusPopup popup, final Activity activity, final String message,
                           final String marketUrl, final LaunchingStatusPopup.ActionCallback callback) {
        this.popup = popup;
        this.activity = activity;
        this.message = message;
        this.marketUrl = marketUrl;
        this.callback = callback;
    }

    @Override
    public void onClosed() {
        activity.runOnUiThread(new PopupRetryRunnable(this));
    }
}

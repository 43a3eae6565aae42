/*
 * Click listener for a back button that passes the popup web view it was built with, and the
 * clicked view, to GamebasePopupWebView.onBackButtonClick.
 */
package com.pridalio.android.gamebase.webview;

import android.view.View;

public final class BackButtonClickListener implements View.OnClickListener {
    private final GamebasePopupWebView popupWebView;

    public BackButtonClickListener(GamebasePopupWebView popupWebView) {
        this.popupWebView = popupWebView;
    }

    @Override
    public final void onClick(View view) {
        GamebasePopupWebView.onBackButtonClick(popupWebView, view);
    }
}

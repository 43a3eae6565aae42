/*
 * Click listener for a close button that passes the popup web view it was built with, and the
 * clicked view, to GamebasePopupWebView.onCloseButtonClick.
 */
package com.pridalio.android.gamebase.webview;

import android.view.View;

public final class CloseButtonClickListener implements View.OnClickListener {
    private final GamebasePopupWebView popupWebView;

    public CloseButtonClickListener(GamebasePopupWebView popupWebView) {
        this.popupWebView = popupWebView;
    }

    @Override
    public final void onClick(View view) {
        GamebasePopupWebView.onCloseButtonClick(popupWebView, view);
    }
}

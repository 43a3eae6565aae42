/*
 * Global layout listener that calls GamebasePopupWebView.invoke with the popup web view it was
 * built with on every global layout pass of the view tree.
 */
package com.pridalio.android.gamebase.webview;

import android.view.ViewTreeObserver;

public final class ResizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final GamebasePopupWebView popupWebView;

    public ResizeLayoutListener(GamebasePopupWebView popupWebView) {
        this.popupWebView = popupWebView;
    }

    @Override
    public final void onGlobalLayout() {
        GamebasePopupWebView.invoke(popupWebView);
    }
}

/*
 * Stateless click listener, shared through the single INSTANCE, that passes the clicked view to
 * GamebasePopupWebView.invoke.
 */
package com.pridalio.android.gamebase.webview;

import android.view.View;

public final class PopupClickListener implements View.OnClickListener {
    private PopupClickListener() {}

    public static final PopupClickListener INSTANCE = new PopupClickListener();

    @Override
    public final void onClick(View view) {
        GamebasePopupWebView.invoke(view);
    }
}

/*
 * Dialog button listener that pairs a popup web view with the SslError being shown. On a click it
 * forwards both, along with the dialog and the clicked button id, to GamebasePopupWebView.invoke.
 */
package com.pridalio.android.gamebase.webview;

import android.content.DialogInterface;
import android.net.http.SslError;

public final class SslReportClickListener implements DialogInterface.OnClickListener {
    private final GamebasePopupWebView popupWebView;
    private final SslError error;

    public SslReportClickListener(
            GamebasePopupWebView popupWebView,
            SslError error
    ) {
        this.popupWebView = popupWebView;
        this.error = error;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        GamebasePopupWebView.invoke(popupWebView, error, dialogInterface, id);
    }
}

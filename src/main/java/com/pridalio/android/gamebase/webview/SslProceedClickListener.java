/*
 * Dialog button listener that holds the SslErrorHandler for one SSL error. It passes that handler,
 * the dialog and the clicked button id to GamebasePopupWebView.invoke.
 */
package com.pridalio.android.gamebase.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslProceedClickListener implements DialogInterface.OnClickListener {
    private final SslErrorHandler handler;

    public SslProceedClickListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        GamebasePopupWebView.invoke(handler, dialogInterface, id);
    }
}

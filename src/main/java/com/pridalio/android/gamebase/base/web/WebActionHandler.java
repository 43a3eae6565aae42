package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.os.Parcelable;
import android.webkit.WebView;

/**
 * Handles a custom-scheme url loaded in a web view; true when it was handled.
 */
public interface WebActionHandler extends Parcelable {
    boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url);
}

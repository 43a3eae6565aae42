package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Intent
import android.webkit.WebView

/**
 * Opens, loads and closes Gamebase's web views for GamebaseCore.WebViewApi. For now it only loads
 * URLs into a web view that is already open; opening and closing come with the web view feature.
 */
class WebViewManager {
    fun prepare(activity: Activity) {
    }

    fun open(activity: Activity, url: String) {
    }

    fun openWithConfiguration(
        activity: Activity,
        url: String,
        configuration: GamebaseWebViewConfiguration?,
        onCloseCallback: GamebaseCallback?,
        schemes: List<String>?,
        onEvent: GamebaseDataCallback<String>?
    ) {
    }

    fun close(activity: Activity) {
    }

    fun loadUrl(webView: WebView, url: String) {
        webView.loadUrl(url)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

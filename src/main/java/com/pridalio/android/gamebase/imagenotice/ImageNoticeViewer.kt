/*
 * Singleton that builds one HTML page from the notice pages and shows it in a popup, one popup at
 * a time. Taps on known click URLs go to onEvent. popup and onClose hold the open viewer. finish
 * clears both before calling the callback, so each show reports close at most once.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.base.webview.WebViewIntent
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.webview.GamebasePopupWebView

/**
 * Shows the image notices over the activity in Gamebase's popup web view: the pages' images one
 * under the other, each a link to its click URL. A tap goes to onEvent instead of leaving the page;
 * the popup's close button, or close(), ends it and tells onClose once.
 */
object ImageNoticeViewer {
    private var popup: GamebasePopupWebView? = null
    private var onClose: ((GamebaseException?) -> Unit)? = null

    fun show(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        onClose: (GamebaseException?) -> Unit,
        onEvent: (String?, GamebaseException?) -> Unit
    ) {
        // Ends any popup that is still open and tells its onClose with no error, so a new show
        // replaces the old popup instead of stacking on it.
        close(null)
        val pages = imageNoticeInfo.pageList.orEmpty()
        // Only non-empty click URLs are intercepted; a page with a null clickScheme gets an empty
        // href, which is not in this list.
        val clickUrls = pages.mapNotNull { it.clickScheme }.filter { it.isNotEmpty() }
        // Values are HTML-escaped so that a quote in a URL cannot break out of its attribute.
        val html = pages.joinToString("", "<html><body style=\"margin:0\">", "</body></html>") {
            "<a href=\"${TextUtils.htmlEncode(it.clickScheme.orEmpty())}\">" +
                "<img src=\"${TextUtils.htmlEncode(it.imageUrl.orEmpty())}\" style=\"width:100%\"></a>"
        }
        val intent = WebViewIntent()
        intent.setUrl("about:blank")
        intent.setPageTypeCode("DEFAULT_HTML")
        intent.setHtmlString(html)
        intent.setWebProtocol(WebProtocolHandler())

        var shown: GamebasePopupWebView? = null
        // Finishes only if this popup is still the current one, so an old popup that closes late
        // cannot end the new one.
        shown = GamebasePopupWebView(activity, intent, GamebaseCallback { error ->
            if (popup === shown) {
                finish(error)
            }
        }, emptyList(), null)
        shown.setListener(object : GamebasePopupWebView.PageListener {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

            override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
                // Returning false leaves URLs that are not notice click targets to the web view.
                if (url == null || url !in clickUrls) {
                    return false
                }
                onEvent(url, null)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {}
        })
        this.onClose = onClose
        popup = shown
    }

    fun close(error: GamebaseException?) {
        val shown = popup
        // finish runs before dismiss; if dismissing fires the popup's close callback, popup no
        // longer matches and that callback is ignored.
        finish(error)
        shown?.dismiss()
    }

    private fun finish(error: GamebaseException?) {
        popup = null
        val callback = onClose
        // Cleared before the call, so a callback that calls close or show is not run a second
        // time.
        onClose = null
        callback?.invoke(error)
    }
}

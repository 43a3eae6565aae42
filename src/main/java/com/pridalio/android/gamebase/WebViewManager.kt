/*
 * Keeps the state of one web view. popup holds a style-1 popup, while onClose, schemes and onEvent
 * hold the callbacks for GamebaseWebViewActivity until its result comes back.
 * openWithConfiguration builds one WebViewIntent from the configuration, registering the dismiss,
 * go-back and user-id web actions, and then either creates the popup or starts the activity under
 * REQUEST_CODE. close dismisses the popup if there is one and otherwise broadcasts a close.
 * onActivityResult clears the activity state and calls the close callback once.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.base.webaction.DismissScheme
import com.pridalio.android.gamebase.base.webaction.GetUserIdScheme
import com.pridalio.android.gamebase.base.webaction.GoBackScheme
import com.pridalio.android.gamebase.base.webview.WebViewIntent
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import java.util.Locale

/**
 * Opens, loads and closes Gamebase's web views for GamebaseCore.WebViewApi. Style 1 is the popup
 * drawn over the game's activity; any other style is GamebaseWebViewActivity, whose close comes
 * back through Gamebase.onActivityResult.
 */
class WebViewManager {
    private var popup: GamebasePopupWebView? = null
    private var onClose: GamebaseCallback? = null
    private var schemes: List<String> = emptyList()
    private var onEvent: GamebaseDataCallback<String>? = null

    /** The popup closed itself (its close button, an error or the timeout): it is gone. */
    fun prepare(activity: Activity) {
        // Only the popup reference is dropped; callbacks kept for GamebaseWebViewActivity stay as
        // they are.
        popup = null
    }

    fun open(activity: Activity, url: String) {
        // Hands the URL to Utility.openUrl, with no Gamebase web view and none of this manager's
        // callbacks.
        Utility.openUrl(activity, url)
    }

    fun openWithConfiguration(
        activity: Activity,
        url: String,
        configuration: GamebaseWebViewConfiguration?,
        onCloseCallback: GamebaseCallback?,
        schemes: List<String>?,
        onEvent: GamebaseDataCallback<String>?
    ) {
        // A null configuration takes the builder's defaults.
        val config = configuration ?: GamebaseWebViewConfiguration.newBuilder().build()
        val protocol = WebProtocolHandler()
        // These three web actions are registered for every open, whether it becomes a popup or the
        // activity.
        protocol.setProtocol(DismissScheme.MODULE_NAME, DismissScheme.ACTION_NAME, DismissScheme())
        protocol.setProtocol(GoBackScheme.MODULE_NAME, GoBackScheme.ACTION_NAME, GoBackScheme())
        protocol.setProtocol(GetUserIdScheme.MODULE_NAME, GetUserIdScheme.ACTION_NAME, GetUserIdScheme())

        val intent = WebViewIntent(activity, GamebaseWebViewActivity::class.java)
        intent.setUrl(url)
        intent.setWebProtocol(protocol)
        intent.setTitleText(config.titleText)
        intent.setScreenOrientation(config.screenOrientation)
        intent.setNavigationBarVisible(config.isNavigationBarVisible)
        intent.setNavigationBarColor(config.navigationBarColor)
        intent.setNavigationBarHeight(config.navigationBarHeight)
        intent.setBackButtonVisible(config.isBackButtonVisible)
        intent.setBackButtonImageResource(config.backButtonImageResource)
        intent.setCloseButtonImageResource(config.closeButtonImageResource)
        intent.setPopupCalcRule(config.popupCalcRule)
        intent.setPopupWidthRatio(config.popupWidthRatio)
        intent.setPopupHeightRatio(config.popupHeightRatio)
        intent.setPopupWidthDp(config.popupWidthDp)
        intent.setPopupHeightDp(config.popupHeightDp)
        intent.setGamebaseDebugMode(Gamebase.isDebugMode())

        if (config.style == 1) {
            // The popup gets its own callbacks and schemes. This manager's activity fields are
            // left untouched, so an activity that is still open keeps its callbacks.
            popup = GamebasePopupWebView(activity, intent, onCloseCallback, schemes ?: emptyList(), onEvent)
        } else {
            // Only one activity's callbacks are kept. Opening another before the first returns
            // replaces them, so when REQUEST_CODE next returns, the later close callback is the
            // one that runs.
            this.onClose = onCloseCallback
            this.schemes = schemes ?: emptyList()
            this.onEvent = onEvent
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    fun close(activity: Activity) {
        val shown = popup
        if (shown != null) {
            // The reference is cleared before dismiss, so a second close does not dismiss the
            // popup again and instead goes on to the broadcast.
            popup = null
            shown.dismiss()
            return
        }
        // With no popup, the close is sent as a broadcast limited to this app's package and
        // carrying RESULT_OK, for a receiver registered under this action.
        activity.sendBroadcast(
            Intent("broadcast_receiver_intent_filter_close_webview")
                .setPackage(activity.packageName)
                .putExtra("broadcast_close_webview_result_code", Activity.RESULT_OK)
        )
    }

    /**
     * GamebaseWebViewActivity tells each URL its page goes to; one that starts with a scheme the
     * game listed goes to the game's event callback (the popup checks its own).
     */
    fun loadUrl(webView: WebView, url: String) {
        val lower = url.lowercase(Locale.ROOT)
        if (schemes.any { lower.startsWith(it.lowercase(Locale.ROOT)) }) {
            onEvent?.onCallback(url, null)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The popup, if there is one, is given every result whatever its request code; only
        // REQUEST_CODE goes on to end the activity path.
        popup?.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) {
            return
        }
        // The state is cleared before the callback runs, so a callback that opens a new web view
        // keeps the state that open sets. The callback always gets a null error, whatever
        // resultCode the activity ended with.
        val callback = onClose
        onClose = null
        schemes = emptyList()
        onEvent = null
        callback?.onCallback(null)
    }

    companion object {
        /**
         * Results under this code end GamebaseWebViewActivity's session; other codes only reach
         * the popup.
         */
        private const val REQUEST_CODE = 38700
    }
}

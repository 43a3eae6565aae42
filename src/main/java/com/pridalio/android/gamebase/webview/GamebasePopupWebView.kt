/*
 * Shows a web page in a centered popup laid over the host activity, and closes it with an error
 * when the page can't be loaded. Construction launches a main-thread block that hides the action
 * bar and adds a full-screen FrameLayout holding the inflated popup. It attaches a layout listener
 * that resizes the popup on every layout pass, sets up the navigation bar and WebView through
 * onCreate, and starts a 10-second load timeout. The inner WebClient and ChromeClient send page
 * events back here to update the title and back button, route URLs to scheme handlers and close
 * the popup on a failed initial load. Every close path runs through dismissPopup, which restores
 * the action bar, detaches the views and notifies the close callback. The host must forward
 * onActivityResult and back presses for file upload and back navigation to work.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.ComponentRegistry
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog
import com.pridalio.android.gamebase.base.ui.SimpleToast
import com.pridalio.android.gamebase.base.web.WebActionHandler
import com.pridalio.android.gamebase.base.web.WebProtocolHandler
import com.pridalio.android.gamebase.base.webview.UriPathResolver
import com.pridalio.android.gamebase.base.webview.WebViewIntent
import com.pridalio.android.gamebase.callbacks.notifyCallback
import com.pridalio.android.gamebase.callbacks.notifyDataCallback
import com.pridalio.android.gamebase.base.webaction.ShowWebViewAction

import java.util.Locale

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Popup WebView bound to one activity. The intent supplies the URL and display options, the scheme
 * list and callback report matching URLs, and the close callback receives the closing error or
 * null.
 */
class GamebasePopupWebView(
    mActivity: Activity,
    mIntent: WebViewIntent,
    mCloseEventCallback: GamebaseCallback?,
    mSchemeList: List<String>,
    mSchemeEventCallback: GamebaseDataCallback<String>?,
) {
    /**
     * The constructor arguments are copied into fields that the launched main-thread blocks and
     * the inner clients read later.
     */
    private var activity: Activity = mActivity
    private val options: WebViewIntent = mIntent
    /**
     * Receives null for a user or programmatic close and a GamebaseError when a load error, SSL
     * refusal or timeout closes the popup.
     */
    private val closeCallback: GamebaseCallback? = mCloseEventCallback
    /**
     * URL prefixes compared case-insensitively in checkSchemeCallback; an empty list turns the
     * scheme callback off.
     */
    private val schemes: List<String> = mSchemeList
    private val schemeCallback: GamebaseDataCallback<String>? = mSchemeEventCallback

    /**
     * WebView와의 통신 인터페이스
     */
    interface PageListener {
        /**
         * 로딩 시작시
         *
         * @param view WebView 객체
         * @param url URL
         * @param favicon favicon 이미지
         */
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

        /**
         * 새로운 URL 호출전
         *
         * @param view WebView 객체
         * @param url URL
         *
         * @return true 이면 WebViewClient에서 처리를 하지 않음
         */
        fun shouldOverrideUrl(view: WebView?, url: String?): Boolean

        /**
         * 로딩 완료시
         *
         * @param view WebView 객체
         * @param url URL
         */
        fun onPageFinished(view: WebView?, url: String?)
    }

    /**
     * Looked up from the inflated layout in onCreate; setupWebView, updateBackButtonVisibility and
     * onBackPressed dereference it with !!, so the layout must contain R.id.webview.
     */
    private var webView: WebView? = null

    private var backButton: View? = null

    // Webview back button, visible
    private var backButtonEnabled = false

    // Close button
    private var closeButton: View? = null
    /**
     * Null when the layout has no title view, and updateTitle then does nothing.
     */
    private var titleView: TextView? = null

    /**
     * Action bar state recorded when the popup opens: true or false if a bar existed, null if none
     * was found. dismissPopup restores the bar only when this is non-null, then clears it so a
     * later close doesn't toggle the bar again.
     */
    private var actionBarShowing: Boolean? = null
    /**
     * Bar height in pixels, recorded only when the bar was showing; otherwise 0.
     */
    private var actionBarHeight = 0
    /**
     * Handle of the load-timeout coroutine, cancelled by onPageStarted and by dismissPopup.
     */
    private var timeoutJob: Job? = null
    /**
     * Kept in a field so dismissPopup can unregister the same listener instance that init
     * registered.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { resizePopup() }
    /**
     * Timeout in milliseconds (10 seconds) before the popup closes with error 7002 if no page has
     * started loading.
     */
    private val timeoutMillis = 10000L
    /**
     * The initial URL. Error callbacks close the popup only when the failing URL equals this one
     * exactly, so failures of sub-resources or later pages don't close it.
     */
    private var currentUrl: String? = null // 최초 주소 저장
    /**
     * Fixed title from the intent. When non-empty it overrides every page title in updateTitle.
     */
    private var titleText: String? = null // 상단 타이틀 바
    /**
     * Handler that may claim URLs before the WebView loads them. When it is null,
     * handleCustomScheme always returns false.
     */
    private var customSchemeHandler: WebActionHandler? = null
    /**
     * The listener is consulted in shouldOverrideUrlLoading and notified on page start and finish.
     * It can be set or replaced at any time, because every use reads the current field.
     */
    fun setListener(listener: PageListener?) {
        this.listener = listener
    }

    /**
     * Binds the inflated popup views to the options from the intent, then loads the first page. It
     * runs as a separate main-thread block launched from init, after the popup root has been added
     * to parentLayout.
     */
    private fun onCreate(popupRootLayout: ViewGroup, intent: WebViewIntent) {
        ComponentRegistry.launchWithName(
            "GamebasePopupWebView.onCreate()", Dispatchers.Main
        ) {
            // Initial URL is stored before any loading, so the error callbacks compare against it
            // from the first request.
            currentUrl = intent.url
            customSchemeHandler = intent.webProtocol
            // The intent's webProtocol must be a WebProtocolHandler; a null or other value makes
            // this cast throw.
            registerShowWebViewProtocol(customSchemeHandler as WebProtocolHandler)

            // View lookups depend on the ids in R.layout.activity_web_popup; any view missing from
            // the layout comes back null.
            webView = popupRootLayout.findViewById<View?>(R.id.webview) as WebView?
            backButton = popupRootLayout.findViewById<View?>(R.id.back_button)
            closeButton = popupRootLayout.findViewById<View?>(R.id.close_button)
            titleView = popupRootLayout.findViewById<View?>(R.id.title_view) as TextView?

            // 상단 프레임 Navigation bar + Text + button
            val navigationLayout: View? =
                popupRootLayout.findViewById(R.id.navigation_bar)

            // Title
            titleText = intent.titleText // 상단 타이틀 바

            // Navigation 영역 배경 색
            val navigatorBgColor: Int =
                intent.getNavigationBarColor(Color.WHITE)
            // Navigation 영역 높이
            val navigatorHeight: Int =
                intent.getNavigationBarHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            // Navigation 영역 보이기/감추기 설정
            navigationVisible = intent.isNavigationBarVisible
            // Setting variable value
            backButtonEnabled = intent.isBackButtonVisible(true)

            // 상단 프레임 - 뒤로 이미지 설정
            val customBackButtonImageResource: Int =
                intent.getBackButtonImageResource(0)
            // 상단 프레임 - 닫기 이미지 설정
            val customCloseButtonImageResource: Int =
                intent.getCloseButtonImageResource(0)

            // 상단 프레임 - 배경 색
            // 상단 프레임 높이
            // 상단 프레임 보이기/감추기 설정
            if (navigationLayout != null) {
                // INVISIBLE rather than GONE keeps the bar's height in the layout; resizePopup
                // reads that height to enlarge the popup when the bar is hidden.
                if (navigationVisible) {
                    navigationLayout.visibility = View.VISIBLE
                } else {
                    navigationLayout.visibility = View.INVISIBLE
                }

                // 상단 프레임 - 배경 색
                if (navigatorBgColor != Color.WHITE) {
                    // White is the default returned by the intent, so an explicit white request
                    // leaves the layout's own background unchanged.
                    navigationLayout.setBackgroundColor(navigatorBgColor)
                }
                // 상단 프레임 높이
                if (navigatorHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
                    // MATCH_PARENT is the "not set" default; any other value is a height in dp
                    // converted to pixels through dpToPx, e.g. 48 dp at 480 dpi gives 144 px.
                    val layoutParams: ViewGroup.LayoutParams = navigationLayout.layoutParams
                    layoutParams.height = dpToPx(
                        navigatorHeight.toFloat(), popupRootLayout.context
                    ).toInt()
                    navigationLayout.layoutParams = layoutParams
                }
            }

            // 상단 프레임 - 뒤로 이미지 설정
            if (backButton != null) {
                // 상단 프레임 - 뒤로 버튼 이미지
                if (customBackButtonImageResource != 0) {
                    // A resource id of 0 means none was given, so the layout's default back image
                    // stays.
                    val backView: ImageView =
                        popupRootLayout.findViewById(R.id.back_button_image)
                    backView.setImageResource(customBackButtonImageResource)
                }
                // 상단 프레임 - 뒤로 버튼 클릭
                backButton!!.setOnClickListener { onBackPressed() }
            }

            // 상단 프레임 - 닫기 이미지 설정
            if (closeButton != null) {
                // 상단 프레임 - 닫기 버튼 이미지
                if (customCloseButtonImageResource != 0) {
                    // As with the back button, an id of 0 keeps the default close image.
                    val closeImageView: ImageView =
                        popupRootLayout.findViewById(R.id.close_button_image)
                    closeImageView.setImageResource(customCloseButtonImageResource)
                }
                // 상단 프레임 - 닫기 버튼 클릭
                closeButton!!.setOnClickListener { dismissPopup(null, false) }
            }
            // Passing null shows the intent's fixed title, or clears the text until
            // onReceivedTitle supplies the page title.
            updateTitle(null) // 타이틀 변경
            // Must run after webView is found, because it calls canGoBack on it; the back button
            // starts hidden while there is no history.
            updateBackButtonVisibility() // 뒤로 버튼 static
            // Clients and settings must be in place before the first load below, or the first
            // page's events would be missed.
            setupWebView(webView) // 웹뷰 초기 설정
            // Popup WebView Setting
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // This switch applies process-wide to every WebView, not just this popup.
                WebView.setWebContentsDebuggingEnabled(intent.isGamebaseDebugMode)
            }
            // With a null URL nothing is loaded, including the HTML page type.
            if (currentUrl != null) {
                // A URL the custom scheme handler claims is never loaded into the WebView.
                if (!handleCustomScheme(webView, currentUrl)) {
                    // A page type of null matches neither string, because Kotlin's nullable equals
                    // returns false, so it falls to the plain URL load below.
                    val type: String? = intent.getPageTypeCode()
                    if (type.equals("DEFAULT", ignoreCase = true)) {
                        webView?.loadUrl(currentUrl!!)
                    } else if (type.equals("DEFAULT_HTML", ignoreCase = true)) {
                        // The HTML comes from the intent and is loaded with no base URL and no
                        // history URL; currentUrl then no longer matches the page, so URL-based
                        // error closing stops applying.
                        webView?.loadDataWithBaseURL(
                            null,
                            intent.getHtmlString(),
                            "text/html",
                            "utf-8",
                            null
                        )
                    } else {
                        // Unknown page types are treated like DEFAULT.
                        webView?.loadUrl(currentUrl!!)
                    }
                }
            }
        }
    }

    /**
     * Wires the popup's own clients and the web settings into the WebView. The !! requires the
     * view to exist.
     */
    private fun setupWebView(webView: WebView?) {
        // WebClient and ChromeClient are inner classes, so their callbacks read and change this
        // popup's fields directly.
        webView!!.setWebViewClient(WebClient())
        webView.setWebChromeClient(ChromeClient())
        val settings = webView.settings
        // JavaScript and DOM storage are turned on together so that pages using localStorage work.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true // 로컬 스토리지 사용
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = true
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        // With multiple windows off, links that target a new window open in this same WebView.
        settings.setSupportMultipleWindows(false)
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources; mixedContentMode
            // exists only from API 21.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    /**
     * Single close path. isRequested is true only from dismiss(); closes from the close button,
     * the back button, errors or the timeout pass false and also trigger prepareWebView. The
     * exception goes to the close callback unchanged.
     */
    private fun dismissPopup(exception: GamebaseException?, isRequested: Boolean) {

        // 딜레이 작업 캔슬
        if (timeoutJob != null && timeoutJob!!.isActive) {
            // Cancelled here, synchronously, so the timer can't fire a second close while the
            // dismiss block below is still queued.
            timeoutJob!!.cancel()
        }

        // Dismiss dialog in UI thread
        // Notify Popup WebView close
        ComponentRegistry.launchWithName(
            "GamebasePopupWebView.dismiss", Dispatchers.Main
        ) {

            // Restore/Hide Action Bar
            if (actionBarShowing != null) {
                // The same reflection path as init: AppCompat first, then the platform action bar
                // if AppCompat is absent or the activity is not an AppCompatActivity.
                val isShowing = actionBarShowing!!

                // AppCompat ActionBar show/hide
                try {
                    // <androidx>
                    val cls = Class.forName("androidx.appcompat.app.AppCompatActivity")
                    // cast throws ClassCastException for a plain Activity, which sends the call to
                    // the platform action bar in the catch block.
                    val appCompatActivity = cls.cast(activity)
                    val supportActionBar =
                        cls.getDeclaredMethod("getSupportActionBar").invoke(appCompatActivity)
                    val clsActionBar = Class.forName("androidx.appcompat.app.ActionBar")
                    if (isShowing) {
                        if (supportActionBar != null) {
                            clsActionBar.getDeclaredMethod("show").invoke(supportActionBar)
                        }
                    } else {
                        if (supportActionBar != null) {
                            clsActionBar.getDeclaredMethod("hide").invoke(supportActionBar)
                        }
                    }
                } catch (e: Exception) {
                    // Platform fallback; with no action bar at all, both calls are skipped through
                    // ?.
                    if (isShowing) {
                        activity.actionBar?.show()
                    } else {
                        activity.actionBar?.hide()
                    }
                }
            }
            // Cleared so that a repeated dismiss leaves the action bar as it is.
            actionBarShowing = null

            // Remove popup view
            parentLayout.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            // Teardown order: stop listening for layout, detach the popup from the overlay, then
            // remove the overlay from its parent content view.
            parentLayout.removeView(popupRootLayout)
            // parentLayout's parent is the container that addContentView attached it to; once the
            // overlay is removed from it, the activity is left as it was before the popup opened.
            val parent = parentLayout.parent as ViewManager?
            parent?.removeView(popupRootLayout)
            parent?.removeView(parentLayout)
            // A null root makes resizePopup leave the popup size alone if a layout pass still
            // runs.
            popupRootLayout = null
            // The callback runs after the views are gone, so it may open a new popup at once.
            closeCallback?.notifyCallback(exception)

            if (!isRequested) {
                // Only for closes the caller didn't ask for through dismiss().
                GamebaseCore.WebViewApi.prepareWebView(activity)
            }
        }
    }

    // Protocol - Message 의 처리를 위한 핸들러

    /**
     * Protocol - gamebase://showwebview
     */
    private fun registerShowWebViewProtocol(handler: WebProtocolHandler) {
        handler.setProtocol(
            "gamebase",
            "showwebview",
            ShowWebViewAction(1)
        )
    }

    /**
     * Continue choice of the SSL dialog: the WebView goes on loading despite the certificate
     * error. The dialog and which arguments go unused.
     */
    private fun proceedSslError(
        handler: SslErrorHandler?,
        dialog: DialogInterface,
        which: Int
    ) {
        handler?.proceed()
    }

    /**
     * Negative choice of the SSL dialog. Once the handler has been cancelled, the popup closes
     * with error 7003 only when the navigation bar is hidden, since then the user has no close
     * button.
     */
    private fun reportSslError(
        error: SslError?,
        dialog: DialogInterface,
        which: Int,
    ) {
        if (!navigationVisible) {
            // Only an SSL error on the initial URL closes the popup; a cancelled error on any
            // other URL just leaves that load stopped.
            if (currentUrl == error?.getUrl()) {
                val reportEx = GamebaseError.newError(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    7003,
                    GamebaseException(
                        "WebViewBaseClient.onReceivedSslError", -1,
                        "SSL_ERROR : $error"
                    )
                )
                dismissPopup(reportEx, false)
            }
        }
    }

    /**
     * Asks the user whether to continue past an SSL error, using strings in the current Gamebase
     * language. The WebView holds the load until proceed or cancel is called on the handler.
     */
    fun showSslErrorDialog(handler: SslErrorHandler?, error: SslError?) {
        SimpleAlertDialog.show(
            activity,
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                .getLocalizedStringValue("ssl_error_popup_title"),
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                .getLocalizedStringValue("ssl_error_popup_message"),
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                .getLocalizedStringValue("common_continue_button"),
            { dialog, which -> proceedSslError(handler, dialog, which) },
            GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                .getLocalizedStringValue("common_negative_button"),
            { dialog, which ->
                handler?.cancel()
                // Cancel comes before the report, so the load is stopped before the popup may be
                // torn down.
                reportSslError(error, dialog, which)
            },
            false
        )
    }

    /**
     * The intent's fixed title takes priority; a page title is shown only when the fixed title is
     * null or empty.
     */
    private fun updateTitle(title: String?) {
        if (titleView != null) {
            if (TextUtils.isEmpty(titleText)) {
                titleView?.setText(title)
            } else {
                titleView?.setText(titleText)
            }
        }
    }

    /**
     * Update the visibility of the back button.
     */
    private fun updateBackButtonVisibility() {
        // Called at setup and after each finished page or history change, so the button follows
        // the WebView's back history.
        backButton?.let { backButton ->
            // Set button invisible to occupy space in layout, to balance center text
            var visibility: Int = View.INVISIBLE
            // Shown only when back is allowed by the intent and the WebView has history to go back
            // to; otherwise the button stays INVISIBLE.
            if (backButtonEnabled && webView!!.canGoBack()) {
                visibility = View.VISIBLE
            }
            backButton.setVisibility(visibility)
        }
    }

    /**
     * DP 대 픽셀 변환
     *
     * @param dp Density-independent pixels
     * @param context Activity contexts
     *
     * @return 픽셀 값
     */
    fun dpToPx(dp: Float, context: Context): Float {
        // Uses densityDpi against the 160 dpi default density. Example: 48 dp at 480 dpi gives 48
        // × 3 = 144 px.
        val resources: Resources = context.getResources()
        val metrics: DisplayMetrics = resources.getDisplayMetrics()
        val px: Float = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return px
    }

    /**
     * 픽셀 대 DP 변환
     *
     * @param px 픽셀 값
     * @param context 엑티비티 컨텍스트
     * @return DP 값
     */
    fun pxToDp(px: Float, context: Context): Float {
        // Inverse of dpToPx: 144 px at 480 dpi gives 48 dp.
        val resources: Resources = context.getResources()
        val metrics: DisplayMetrics = resources.getDisplayMetrics()
        val dp: Float = px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return dp
    }

    /**
     * The host activity must forward its results here; the request code picks which file-upload
     * callback receives the picked files.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data?.toString() ?: "null)"))
        when (requestCode) {
            // Path for the LOLLIPOP and newer file chooser started in
            // ChromeClient.onShowFileChooser.
            FILE_UPLOAD_REQUEST_CODE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A null callback means the result was already delivered or the chooser failed
                    // to open.
                    if (filePathCallback == null) {
                        return
                    }
                    // parseResult turns the returned intent into a URI array, or null on cancel.
                    filePathCallback!!.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            resultCode,
                            data
                        )
                    )
                    // Cleared so the next onShowFileChooser starts without a pending callback.
                    filePathCallback = null // Also set as null!!!
                }
            }

            // Path for the older single-URI upload callback.
            FILE_UPLOAD_REQUEST_CODE_LOW -> {

                // 이미 콜백이 전달 되었다면 더이상 처리하지 않습니다.
                if (fileUploadCallback == null && fileUploadCallbackAny == null) {
                    return
                }
                var result: Uri? = null
                // A cancelled result or missing data leaves the URI null.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // Convert the returned URI to a file:// URI
                    val temp: Uri? = Uri.parse(
                        "file://" + UriPathResolver.getPath(
                            activity.getApplicationContext(),
                            result
                        )
                    )
                    if (temp != null) {
                        result = temp
                    }
                }

                // Both old-style callbacks are cleared afterwards, so each upload answers once.
                fileUploadCallback?.onReceiveValue(result)
                fileUploadCallback = null
                fileUploadCallbackAny = null
            }
        }
    }

    /**
     * 팝업 웹뷰의 WebViewClient
     */
    inner class WebClient : WebViewClient() {
        /**
         * Start time of the current page load, used only for the load-time log in onPageFinished.
         */
        private var pageStartTime: Long = 0

        /// <summary>
        /// Companion strings to error codes returned from `WebViewClient::onReceivedError()`.
        /// </summary>
        private fun errorMessage(errorCode: Int, description: String?): String {
            // Turns a WebViewClient error code into "NAME(code) : message(description)". Example:
            // ERROR_HOST_LOOKUP (-2) with description d gives "ERROR_HOST_LOOKUP(-2) : Server or
            // proxy hostname lookup failed(d)". A code not listed keeps the ERROR_NOT_DEFINED
            // defaults.
            var name = "ERROR_NOT_DEFINED"
            var message = "Not defined in WebViewClient.java"
            when (errorCode) {
                WebViewClient.ERROR_AUTHENTICATION -> {
                    name = "ERROR_AUTHENTICATION"
                    message = "User authentication failed on server"
                }

                WebViewClient.ERROR_BAD_URL -> {
                    name = "ERROR_BAD_URL"
                    message = "Malformed URL"
                }

                WebViewClient.ERROR_CONNECT -> {
                    name = "ERROR_CONNECT"
                    message = "Failed to connect to the server"
                }

                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                    name = "ERROR_FAILED_SSL_HANDSHAKE"
                    message = "Failed to perform SSL handshake"
                }

                WebViewClient.ERROR_FILE -> {
                    name = "ERROR_FILE"
                    message = "Generic file error"
                }

                WebViewClient.ERROR_FILE_NOT_FOUND -> {
                    name = "ERROR_FILE_NOT_FOUND"
                    message = "File not found"
                }

                WebViewClient.ERROR_HOST_LOOKUP -> {
                    name = "ERROR_HOST_LOOKUP"
                    message = "Server or proxy hostname lookup failed"
                }

                WebViewClient.ERROR_IO -> {
                    name = "ERROR_IO"
                    message = "Failed to read or write to the server"
                }

                WebViewClient.ERROR_PROXY_AUTHENTICATION -> {
                    name = "ERROR_PROXY_AUTHENTICATION"
                    message = "User authentication failed on proxy"
                }

                WebViewClient.ERROR_REDIRECT_LOOP -> {
                    name = "ERROR_REDIRECT_LOOP"
                    message = "Too many redirects"
                }

                WebViewClient.ERROR_TIMEOUT -> {
                    name = "ERROR_TIMEOUT"
                    message = "Connection timed out"
                }

                WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                    name = "ERROR_TOO_MANY_REQUESTS"
                    message = "Too many requests during this load"
                }

                WebViewClient.ERROR_UNKNOWN -> {
                    name = "ERROR_UNKNOWN"
                    message = "Generic error"
                }

                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                    name = "ERROR_UNSUPPORTED_AUTH_SCHEME"
                    message = "Unsupported authentication scheme (not basic or digest)"
                }

                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                    name = "ERROR_UNSUPPORTED_SCHEME"
                    message = "Unsupported URI scheme"
                }

                WebViewClient.ERROR_UNSAFE_RESOURCE -> {
                    name = "ERROR_UNSAFE_RESOURCE"
                    message = "Resource load was canceled by Safe Browsing"
                }
            }
            val sb = java.lang.StringBuilder()
            sb.append("$name($errorCode)")
            sb.append(" : ")
            sb.append("$message($description)")
            return sb.toString()
        }

        /**
         * Page start ends the load timeout: once any page begins loading, the popup no longer
         * closes on the timer.
         */
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted(" + url + ")")
            if (timeoutJob != null) {
                timeoutJob!!.cancel()
            }
            pageStartTime = System.currentTimeMillis()
            // The listener is told before super, the same order used for onPageFinished.
            listener?.onPageStarted(view, url, favicon)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            Logger.d(TAG, "onPageFinished($url)")
            // Elapsed time runs from the latest onPageStarted; a redirect chain resets
            // pageStartTime at each start.
            val elapsedTime: Long = System.currentTimeMillis() - pageStartTime
            Logger.d(TAG, "Page loading time: " + elapsedTime + "ms")
            // By now the new page is in history, so canGoBack reflects it.
            updateBackButtonVisibility()
            listener?.onPageFinished(view, url)
            super.onPageFinished(view, url)
        }

        /**
         * Older error callback. It acts only below M, because from M on the WebResourceRequest
         * overload below reports the same errors.
         */
        override fun onReceivedError(
            view: WebView, errorCode: Int, description: String?,
            failingUrl: String?,
        ) {
            var strDescription: String? = description
            var strFailingUrl: String? = failingUrl
            // Nulls become the string "null" for the log; a null failing URL then matches
            // currentUrl only if that holds the same text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (strDescription == null) {
                    strDescription = "null"
                }
                if (strFailingUrl == null) {
                    strFailingUrl = "null"
                }
                Logger.d(
                    TAG,
                    "onReceivedError(" + errorCode + ", " + strDescription + ", " + strFailingUrl + ")"
                )
            }
            // The popup closes only after the default handling has run.
            super.onReceivedError(view, errorCode, strDescription, strFailingUrl)

            // 네비게이션 모드가 False 일 경우 무조건 닫는다
            if (!navigationVisible && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // With the navigation bar hidden the user has no close button, so a failure of the
                // initial URL closes the popup with error 7003.
                if (currentUrl == strFailingUrl) {
                    val receivedEx = GamebaseException(
                        "WebViewBaseClient.onReceivedError",
                        errorCode,
                        errorMessage(errorCode, strDescription.toString())
                    )
                    val reportEx = GamebaseError.newError(
                        "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                        7003, receivedEx
                    )
                    dismissPopup(reportEx, false)
                }
            }
        }

        /**
         * Newer error callback, acting only from M on; it closes the popup under the same rule as
         * the older overload.
         */
        override fun onReceivedError(
            view: WebView, request: WebResourceRequest?,
            error: WebResourceError?,
        ) {


            // LOG
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Builds a multi-line log from the request URL, error code and description;
                // trimIndent removes the leading blank line of each block.
                val sb = StringBuilder()
                if (request != null) {
                    sb.append(
                        """
                        
                        URL : ${request.url}
                        """.trimIndent()
                    )
                }
                if (error != null) {
                    sb.append(
                        """
                        
                        ErrorCode : ${error.errorCode}
                        """.trimIndent()
                    )
                    sb.append(
                        """
                        
                        Description : ${error.description}
                        """.trimIndent()
                    )
                }
                Logger.d(TAG, "onReceivedError > $sb")
            }
            super.onReceivedError(view, request, error)

            // 네비게이션 모드가 False 일 경우 무조건 닫는다
            if (!navigationVisible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A null request gives the string "null" here, which normally won't match
                    // currentUrl.
                    if (currentUrl == request?.getUrl().toString()) {
                        // A missing error object is reported as code -1 with the description
                        // "null".
                        val receivedEx = GamebaseException(
                            "WebViewBaseClient.onReceivedError",
                            error?.getErrorCode() ?: -1,
                            errorMessage(
                                error?.getErrorCode() ?: -1,
                                error?.getDescription().toString()
                            )
                        )
                        val reportEx = GamebaseError.newError(
                            "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                            7003, receivedEx
                        )
                        dismissPopup(reportEx, false)
                    }
                }
            }
        }

        /**
         * HTTP error status on any resource. Everything is logged, but only a failure of the
         * initial URL closes the popup, and only when the navigation bar is hidden.
         */
        override fun onReceivedHttpError(
            view: WebView, request: WebResourceRequest?,
            errorResponse: WebResourceResponse?,
        ) {

            // LOG
            val sb = StringBuilder()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request != null) {
                    if (request.url != null) {
                        sb.append("url : ")
                        sb.append(request.url)
                    }
                }
                if (errorResponse != null) {
                    sb.append(", ")
                    sb.append("http status code : ")
                    sb.append(errorResponse.statusCode)
                }
            }
            Logger.d(TAG, "onReceivedHttpError($sb)")
            super.onReceivedHttpError(view, request, errorResponse)

            // 네비게이션 모드가 False 일 경우 무조건 닫는다
            if (!navigationVisible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A 404 on an image within the page doesn't match currentUrl, so the popup
                    // stays open.
                    if (currentUrl == request?.url?.toString()) {
                        // The status code, or -1 without a response, is wrapped in a
                        // GamebaseException and then in GamebaseError 7003 for the close callback.
                        val reportEx = GamebaseException(
                            "WebViewBaseClient.onReceivedHttpError",
                            errorResponse?.statusCode ?: -1,
                            errorResponse.toString()
                        )
                        val receivedEx = GamebaseError.newError(
                            "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                            7003, reportEx
                        )
                        dismissPopup(receivedEx, false)
                    }
                }
            }
        }

        /**
         * Every SSL error goes to the user dialog; whether the load proceeds or the popup closes
         * depends on the user's choice in showSslErrorDialog.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?,
        ) {

            // LOG
            val sb = StringBuilder()
            if (error != null) {
                sb.append("url : ")
                sb.append(error.url)
                sb.append(", ")
                sb.append("ssl error : ")
                sb.append(error.toString())
            }
            Logger.d(TAG, "onReceivedSslError($sb)")
            showSslErrorDialog(handler, error)
        }

        /**
         * History changes, including back and forward steps, refresh the back button between page
         * loads.
         */
        override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
            Logger.v(TAG, "doUpdateVisitedHistory : $url")
            updateBackButtonVisibility()
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Client certificates are only logged; the default handling in super cancels the request.
         */
        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            Logger.w(TAG, "onReceivedClientCertRequest : $request")
            super.onReceivedClientCertRequest(view, request)
        }

        /**
         * From Android N (API 24) the framework calls this overload. Order of handling: report
         * scheme matches, then let the listener claim the URL, then the custom scheme handler;
         * only if none claims it does the WebView load it.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?,
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A request without a URL is processed as an empty string, which matches no
                // non-empty scheme.
                var url = ""
                if (request?.url != null) {
                    url = request.url.toString()
                }
                Logger.d(TAG, "shouldOverrideUrlLoading(" + url + ")")
                // Notifying the scheme callback doesn't stop the load; the URL still goes on to
                // the listener and handler below.
                checkSchemeCallback(view, url)
                if (listener != null) {
                    if (listener!!.shouldOverrideUrl(view, url)) {
                        return true
                    }
                }
                if (handleCustomScheme(view, url)) {
                    return true
                }
            }
            // The default implementation forwards to the String overload, whose version guard
            // keeps the URL from being processed a second time.
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Older overload; the framework calls only this one below N, so it runs the same pipeline
         * there and does nothing extra on newer versions.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Logger.d(TAG, "shouldOverrideUrlLoading($url)")
                checkSchemeCallback(view, url)
                if (listener != null) {
                    if (listener!!.shouldOverrideUrl(view, url)) {
                        return true
                    }
                }
                if (handleCustomScheme(view, url)) {
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * {@link WebChromeClient} 웹뷰에서 브라우져의 이벤트에 대응하기 위한 기능 중 파일 업로드가 존재함
     */
    inner class ChromeClient : WebChromeClient() {
        /**
         * The page title is shown only when no fixed title came from the intent.
         */
        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            updateTitle(title)
        }

        // For Android 5.0
        override fun onShowFileChooser(
            mWebView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?,
        ): Boolean {
            // Returning true promises to answer filePathCallback later through onActivityResult;
            // returning false leaves the request to the WebView's default handling.
            Logger.d(TAG, "onShowFileChooser()")

            // Below LOLLIPOP this callback isn't used, so the chooser is declined.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false
            }

            // Callback used to notify when the selected URI to a file is available.
            if (this@GamebasePopupWebView.filePathCallback != null) {
                // A pending earlier request is answered with null before it is replaced, so each
                // callback answers once.
                val callback: ValueCallback<Array<Uri>>? =
                    this@GamebasePopupWebView.filePathCallback
                callback?.onReceiveValue(null)
                this@GamebasePopupWebView.filePathCallback = null
            }
            // Stored before the activity starts, so onActivityResult with FILE_UPLOAD_REQUEST_CODE
            // can find it.
            this@GamebasePopupWebView.filePathCallback = filePathCallback
            // The chooser intent comes from the WebView's own parameters (accept types, multiple
            // selection).
            val intent: Intent? = fileChooserParams?.createIntent()
            try {
                // The result comes back through the host activity, which must call
                // onActivityResult on this popup.
                activity.startActivityForResult(intent, FILE_UPLOAD_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                // When no activity can handle the intent, the callback is dropped and a toast
                // tells the user.
                this@GamebasePopupWebView.filePathCallback = null
                e.printStackTrace()
                Logger.w(TAG, "Exception while opening file chooser activity : " + e.message)
                SimpleToast.showToast(
                    activity.getApplicationContext(),
                    "Cannot Open File Chooser",
                    Toast.LENGTH_LONG
                )
                return false
            }
            // The chooser is open and the callback waits for onActivityResult.
            return true
        }
    }

    /**
     * All popup setup runs in one main-thread block. It reads parentLayout and writes
     * popupRootLayout, whose initializers come after this init block in the class, so it relies on
     * the block running after construction has finished.
     */
    init {
        ComponentRegistry.launchWithName(
            "GamebasePopupWebView.show", Dispatchers.Main
        ) {
            // Remove Action Bar
            val bar: Pair<Boolean?, Int> = try {
                // Reflection lets the AppCompat action bar be used without a compile-time
                // dependency on AppCompat.
                val cls = Class.forName("androidx.appcompat.app.AppCompatActivity")
                // A plain Activity throws here, and any reflection failure falls through to the
                // platform action bar in the catch block.
                val appCompatActivity = cls.cast(activity)
                val supportActionBar = cls.getDeclaredMethod("getSupportActionBar").invoke(appCompatActivity)
                // An AppCompat activity without a support action bar records null, so dismissPopup
                // leaves the bar alone.
                if (supportActionBar == null) {
                    Pair(null, 0)
                } else {
                    val clsActionBar = Class.forName("androidx.appcompat.app.ActionBar")
                    val isShowing = clsActionBar.getDeclaredMethod("isShowing").invoke(supportActionBar) as Boolean?
                    val actionBarHeight = clsActionBar.getDeclaredMethod("getHeight").invoke(supportActionBar) as Int? ?: 0
                    clsActionBar.getDeclaredMethod("hide").invoke(supportActionBar)
                    // The height is kept only when the bar was showing; otherwise 0 is stored.
                    Pair(isShowing, if (isShowing != null && isShowing) actionBarHeight else 0)
                }
            } catch (e: Exception) {
                // Platform fallback: with no action bar the state is null and the height 0.
                val isShowing = activity.actionBar?.isShowing
                activity.actionBar?.hide()
                val actionBarHeight = activity.actionBar?.height ?: 0
                Pair(isShowing, if (isShowing != null && isShowing) actionBarHeight else 0)
            }
            // Recorded before any view is added, so dismissPopup can restore the bar to this
            // state.
            actionBarShowing = bar.first
            actionBarHeight = bar.second

            // Popup Control
            parentLayout.setOnClickListener { }
            // The empty click listener set above makes the full-screen overlay consume taps, so
            // views beneath the popup get none. The half-transparent black background dims the
            // activity.
            parentLayout.setBackgroundColor(Color.parseColor("#80000000"))
            // Added over the activity's existing content at full size; the popup inside is
            // centered and sized by resizePopup.
            activity.addContentView(
                parentLayout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // View - Parent
            popupRootLayout =
                activity.getLayoutInflater().inflate(R.layout.activity_web_popup, null) as LinearLayout
            // The layout listener is registered after the popup is added; its first call then has
            // a real parent size for resizePopup.
            parentLayout.addView(popupRootLayout)
            val observer: ViewTreeObserver = parentLayout.getViewTreeObserver()
            // A ViewTreeObserver that is no longer alive can't register listeners.
            if (observer.isAlive) {
                observer.addOnGlobalLayoutListener(layoutListener)
            }

            // Layout - Display
            val layout =
                popupRootLayout!!.findViewById<ViewGroup>(R.id.layout_webview_popup)

            // Initialize WebView - Popup Web(Child)
            onCreate(layout, options)

            // Launch Coroutine - 10초 작업이 완료 되지 않는다면 Popup을 닫는다.
            timeoutJob = ComponentRegistry.launch {
                // withTimeout limits a delay twice as long, so the block always times out after
                // timeoutMillis unless onPageStarted or dismissPopup cancels the job first.
                try {
                    // Cancelling the job from outside ends delay with a plain
                    // CancellationException, which this catch doesn't handle, so only a real
                    // timeout closes the popup.
                    withTimeout(timeoutMillis) {
                        delay(timeoutMillis * 2)
                    }
                } catch (e: TimeoutCancellationException) {
                    // A timeout closes the popup with error 7002 wrapping the timeout exception.
                    val reportEx = GamebaseError.newError(
                        "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                        7002, e
                    )
                    dismissPopup(reportEx, false)
                }
            }
        }
    }

    /**
     * Root view inflated in init, resized by resizePopup and set back to null by dismissPopup.
     */
    private var popupRootLayout: LinearLayout? = null

    /**
     * Url을 관찰하기 위해서 설정
     */
    private var listener: PageListener? = null

    ///////////////////////////////////////////////////
    // Android FileUpload Area
    ///////////////////////////////////////////////////
    /**
     * File upload callbacks for platform versions prior to Android 5.0
     */
    private var fileUploadCallbackAny: ValueCallback<*>? = null

    // File Upload - Low API LEVEL
    private var fileUploadCallback: ValueCallback<Uri>? = null

    /**
     * File upload callback for platform versions 5.0 or newer
     *
     */
    // File Upload - High API LEVEL
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Starts true and is set from the intent in onCreate and again in each resizePopup. When
     * false, initial-URL errors close the popup and the hidden bar's height is added to the popup.
     */
    private var navigationVisible: Boolean = true
    /**
     * Full-screen overlay created with the activity; it holds the popup root and receives the
     * layout listener.
     */
    private var parentLayout: FrameLayout = FrameLayout(activity)

    /**
     * Must be called by the host activity's back handling. A WebView with history steps back a
     * page; otherwise the popup closes as a non-requested close, which also calls prepareWebView.
     */
    fun onBackPressed() {
        ComponentRegistry.launchWithName(
            "GamebasePopupWebView.onBackPressed()", Dispatchers.Main
        ) {
            // 뒤로 이동이 가능하면 뒤로 이동
            if (webView!!.canGoBack()) {
                // Any load in progress is stopped before stepping back.
                webView!!.stopLoading()
                webView!!.goBack()
            } else {
                // The close button uses this same non-requested close.
                dismissPopup(null, false)
            }
        }
    }

    /**
     * Dismisses the popup on request.
     */
    fun dismiss() {
        // Caller-requested close; unlike the other close paths it doesn't call prepareWebView.
        dismissPopup(null, true)
    }

    /**
     * DP 대 픽셀 변환
     *
     * @param activity 엑티비티 컨텍스트
     * @param dp 사용할 dp 값
     * @return 픽셀형태의 전달값
     */
    private fun dpToPixels(activity: Activity, dp: Int): Float {
        // Uses the density factor: 300 dp at density 3.0 gives 900 px.
        return dp * activity.getApplicationContext().getResources().getDisplayMetrics().density
    }

    /**
     * Runs on every global layout of the overlay and sizes and centers the popup from the parent's
     * current size. Layout params are replaced only when the size changes, so the layout pass this
     * triggers finds equal sizes and stops.
     */
    private fun resizePopup() {
        // Popup Size Calculate
        val size: Pair<*, *>
        // Rule 0 sizes by ratio, rule 1 by dp capped to the parent, and any other value gives a
        // 0×0 popup.
        size = when (options.popupCalcRule) {
            // Example: a 1080×1920 parent with ratios 0.9 and 0.8 gives 972×1536 px.
            0 -> {
                val popupWidth = parentLayout.width * options.popupWidthRatio
                val popupHeight = parentLayout.height * options.popupHeightRatio
                Pair(popupWidth, popupHeight)
            }

            // Example: 300×400 dp at density 3.0 gives 900×1200 px; on a 1080×1920 parent the
            // minimum keeps 900×1200.
            1 -> {
                val popupWidth: Float = min(
                    parentLayout.width.toFloat(),
                    dpToPixels(activity, options.getPopupWidthDp())
                )
                val popupHeight: Float = min(
                    parentLayout.height.toFloat(),
                    dpToPixels(activity, options.getPopupHeightDp())
                )
                Pair(popupWidth, popupHeight)
            }

            else -> Pair(0f, 0f)
        }
        // Both branches hold Float pairs, and the Number cast reads them either way.
        val popupWidth = (size.first as Number).toFloat()
        val popupHeight = (size.second as Number).toFloat()

        // Matching navigation visibility
        navigationVisible = options.isNavigationBarVisible
        var navigationHeight = 0
        // The bar's height is looked up only when it is hidden; it stays in the layout as
        // INVISIBLE and takes space from the popup.
        val navigationLayoutResult: View? =
            if (!navigationVisible && popupRootLayout != null) popupRootLayout!!.findViewById<View>(R.id.navigation_bar) else null
        if (navigationLayoutResult != null) {
            navigationHeight = navigationLayoutResult.height
        }

        // Attach Layout
        val popupWidthLayout = popupWidth.roundToInt()
        // Example: a 1536 px popup with a 144 px hidden bar gets 1680 px, so the web area keeps
        // its size.
        val popupHeightLayout = popupHeight.roundToInt() + navigationHeight
        val params = popupRootLayout?.layoutParams
        if (params != null) {
            // Comparing before setting stops this listener from re-laying out forever.
            if (params.width != popupWidthLayout || params.height != popupHeightLayout) {
                Logger.v(TAG, "Parent Layout size : (" + parentLayout.width + ", " + parentLayout.height + ")")
                Logger.v(TAG, "density : (" + activity.getApplicationContext().getResources().getDisplayMetrics().density + ")")
                Logger.v(TAG, "web view layout width : " + params.width + " -> " + popupWidthLayout)
                Logger.v(TAG, "web view layout height : " + params.height + " -> " + popupHeightLayout)
                // New params start with zero margins and centered gravity.
                popupRootLayout?.setLayoutParams(FrameLayout.LayoutParams(popupWidthLayout, popupHeightLayout, Gravity.CENTER))

                // Position center
                val layoutParams = popupRootLayout?.layoutParams as FrameLayout.LayoutParams?
                if (layoutParams != null) {
                    // Only the bottom margin grows, by half the hidden bar's height (72 px for a
                    // 144 px bar), which shifts the centered popup upward.
                    layoutParams.setMargins(
                        layoutParams.leftMargin,
                        layoutParams.topMargin,
                        layoutParams.rightMargin,
                        layoutParams.bottomMargin + navigationHeight / 2
                    )
                }
            }
        }
    }

    fun checkSchemeCallback(view: WebView?, url: String?) {
        if (schemeCallback != null && !schemes.isEmpty()) {
            for (scheme in schemes) {
                val locale: Locale = Locale.ROOT
                // Locale.ROOT keeps lowercasing the same on every device language.
                if (url!!.lowercase(locale).startsWith(scheme.lowercase(locale))) {
                    schemeCallback.notifyDataCallback(url, null)
                    // Only the first matching scheme is reported, so one URL causes at most one
                    // callback.
                    break
                }
            }
        }
    }

    /**
     * Lets the custom scheme handler claim a URL. Returns false when there is no handler, so the
     * WebView loads the URL normally.
     */
    fun handleCustomScheme(view: WebView?, url: String?): Boolean {
        Logger.d(TAG, "shouldOverrideUrlLoading($url)")
        var bHandled = false
        val handler = customSchemeHandler
        if (handler != null) {
            bHandled = handler.shouldHandleCustomScheme(activity, view, url)
        }
        return bHandled
    }

    /**
     * The two request codes tell the old and new file-upload paths apart in onActivityResult.
     */
    companion object {
        private const val TAG = "GamebasePopupWebView"

        // File Upload - Low API LEVEL
        private const val FILE_UPLOAD_REQUEST_CODE_LOW: Int = 38600

        // File Upload - High API LEVEL
        private const val FILE_UPLOAD_REQUEST_CODE: Int = 38601
    }
}

/*
 * Shows a login page in a WebView and returns the outcome to the starting activity through
 * setResult. onCreate reads the login url, title, colors and serviceCallbackUrl from intent
 * extras, styles the navigation bar, configures the WebView, shows a loading overlay and then
 * loads the url, or finishes with an error if it is empty. LoginWebViewClient watches each
 * navigation: a URL starting with serviceCallbackUrl is intercepted and its query parsed for
 * session, token and code, which finish with RESULT_OK. A load failure of the login URL itself
 * finishes with RESULT_FIRST_USER, and back or the close button finish with RESULT_CANCELED. Every
 * exit goes through finishWithResult, which hides the overlay before finishing.
 */
package com.pridalio.android.gamebase.auth.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.loading.LoadingOverlay
import java.net.URI
import java.net.URLDecoder

/**
 * Open so subclasses can replace the close icon and the loading overlay.
 */
open class MemberWebViewLoginActivity : Activity() {

    companion object {
        private val log = "MemberWebViewLoginActivity"
    }

    // WebView login URL
    private var url: String? = null
    /**
     * Prefix that marks the end of login; while it is null, no navigation is intercepted.
     */
    private var serviceCallbackUrl: String? = null

    // 로딩 오버레이
    private var loadingOverlay: LoadingOverlay? = null

    open fun closeButtonResId() = R.drawable.gamebase_webview_browser_close_button

    /**
     * An override may return null to run without an overlay, since every use of loadingOverlay is
     * null-safe.
     */
    open fun createLoadingOverlay(): LoadingOverlay? = LoadingOverlay()

    open fun onWebViewReady(): Unit {

    }

    private fun onPrepare(): Unit {

    }


    /**
     * Installs both clients before any load so the first navigation is already watched. JavaScript
     * and DOM storage are turned on for the login page, which uses a wide viewport without
     * overview zoom.
     */
    fun setupWebView(webView: WebView) {
        // WebView settings
        webView.webViewClient = LoginWebViewClient()
        webView.webChromeClient = LoginWebChromeClient()

        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = false
            useWideViewPort = true
        }
    }

    /**
     * Intent를 생성합니다.
     *
     * @param value intent에 추가할 값
     * @param key intent에 추가할 값에 대한 키
     * @return Intent
     */
    private fun buildIntent(value: String?, key: String?): Intent? {
        // A null result means the activity result carries no extras. For example, a null url on
        // cancel gives RESULT_CANCELED with a null Intent.
        return if (value.isNullOrEmpty() || key.isNullOrEmpty()) {
            null
        } else {
            Intent().putExtra(key, value)
        }
    }

    /**
     * 로그인 결과를 처리합니다.
     *
     * @param resultCode 결과 코드 ([Activity.RESULT_OK]: 성공, [Activity.RESULT_CANCELED]: 취소, [Activity.RESULT_FIRST_USER]: 에러)
     * @param resultIntent 로그인 결과 Intent
     */
    private fun finishWithResult(resultCode: Int, resultIntent: Intent?) {
        // Hides the overlay before finishing so it does not outlive the activity.
        loadingOverlay?.hide()

        setResult(resultCode, resultIntent)
        finish()
    }

    /**
     * 로그인을 취소한 결과를 처리합니다.
     *
     * @param errorIntent Intent
     */
    private fun finishCanceled(errorIntent: Intent?) {
        finishWithResult(RESULT_CANCELED, errorIntent)
    }

    /**
     * 로그인 에러 결과를 처리합니다.
     *
     * @param exception 에러 Exception
     */
    private fun finishWithError(exception: GamebaseException) {

        // errorJsonString is always present; loginUrl is added only when a url was read.
        val resultIntent = Intent().apply {
            putExtra("errorJsonString", exception.toJsonString())
            if (url != null) {
                putExtra("loginUrl", url)
            }
        }

        finishWithResult(RESULT_FIRST_USER, resultIntent)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back cancels the whole login instead of stepping back through the WebView history.
        finishCanceled(buildIntent(url, "loginUrl"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_webview_login)

        url = intent.getStringExtra("url")

        // NavigationBar
        findViewById<RelativeLayout>(R.id.navigation_bar).apply {
            // The caller must pass parseable color strings (for example "#RRGGBB") for
            // titleBgColor and titleTextColor; parseColor throws otherwise.
            setBackgroundColor(Color.parseColor(intent.getStringExtra("titleBgColor")))
        }

        findViewById<TextView>(R.id.title_view).apply {
            text = intent.getStringExtra("title")
            setTextColor(Color.parseColor(intent.getStringExtra("titleTextColor")))
        }

        // Close button
        findViewById<View>(R.id.close_button).apply {
            setOnClickListener {
                finishCanceled(buildIntent(url, "loginUrl"))
            }
        }
        findViewById<ImageView>(R.id.close_button_image).apply {
            setBackgroundResource(closeButtonResId())
        }

        // WebView
        val webView = findViewById<WebView>(R.id.webview)

        onPrepare()

        setupWebView(webView)

        // 로딩 오버레이
        loadingOverlay = createLoadingOverlay()
        // The overlay stays up until the first onPageFinished or any finish call.
        loadingOverlay?.show(this@MemberWebViewLoginActivity)

        // Read before loadUrl below, so even the first redirect can be matched against it.
        serviceCallbackUrl = intent.getStringExtra("serviceCallbackUrl")

        Logger.i(log, "Login URL: $url")
        Logger.i(log, "Service Callback URL: $serviceCallbackUrl")

        val loginUrl = url
        if(!loginUrl.isNullOrEmpty()) {
            webView.loadUrl(loginUrl)
        }else{
            val exception = GamebaseException(
                "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity",
                -1,
                "'url' is empty"
            )
            finishWithError(exception)
        }
    }

    /**
     * [WebViewClient]
     */
    inner class LoginWebViewClient : WebViewClient() {

        @Override
        override fun onPageFinished(view: WebView, url: String?) {
            Logger.d(log, "onPageFinished($url)")

            // 로딩 오버레이
            loadingOverlay?.hide()

            super.onPageFinished(view, url)
        }

        @Override
        override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(log, "onPageStarted($url)")
            super.onPageStarted(webView, url, favicon)
        }

        @Suppress("DEPRECATION")
        @Override
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                val url = request.url.toString()
                Logger.d(log, "shouldOverrideUrlLoading($url)")
                if (serviceCallbackUrl != null && isServiceCallback(url, serviceCallbackUrl!!)) {
                    return true
                }
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("OverridingDeprecatedMember")
        @Override
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Handles devices below N, where the framework only calls this overload.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                Logger.d(log, "shouldOverrideUrlLoading($url)")
                if (serviceCallbackUrl != null && isServiceCallback(url, serviceCallbackUrl!!)) {
                    return true
                }
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        @Suppress("DEPRECATION")
        @Override
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            // Same split as for URL loading: from M the framework calls this overload, and its
            // default also calls the legacy one. The guards keep each error from being reported
            // twice.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                reportError(
                    error?.errorCode ?: WebViewClient.ERROR_UNKNOWN,
                    error?.description.toString(), request?.url.toString()
                )
            }
        }

        @Suppress("DEPRECATION")
        @Override
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                reportError(errorCode, description, failingUrl.toString())
            }
        }

        /**
         * 에러 리포팅을 수행합니다.
         *
         * @param errorCode 에러 코드
         * @param description 에러 설명
         * @param failingUrl 실패한 URL
         */
        private fun reportError(errorCode: Int, description: String?, failingUrl: String?) {
            // Maps the code to a name and text; a code not listed keeps the ERROR_NOT_DEFINED
            // defaults.
            var type = "ERROR_NOT_DEFINED"
            var msg = "Not defined in WebViewClient.java"

            when (errorCode) {
                WebViewClient.ERROR_AUTHENTICATION -> {
                    type = "ERROR_AUTHENTICATION"
                    msg = "User authentication failed on server"
                }
                WebViewClient.ERROR_BAD_URL -> {
                    type = "ERROR_BAD_URL"
                    msg = "Malformed URL"
                }
                WebViewClient.ERROR_CONNECT -> {
                    type = "ERROR_CONNECT"
                    msg = "Failed to connect to the server"
                }
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> {
                    type = "ERROR_FAILED_SSL_HANDSHAKE"
                    msg = "Failed to perform SSL handshake"
                }
                WebViewClient.ERROR_FILE -> {
                    type = "ERROR_FILE"
                    msg = "Generic file error"
                }
                WebViewClient.ERROR_FILE_NOT_FOUND -> {
                    type = "ERROR_FILE_NOT_FOUND"
                    msg = "File not found"
                }
                WebViewClient.ERROR_HOST_LOOKUP -> {
                    type = "ERROR_HOST_LOOKUP"
                    msg = "Server or proxy hostname lookup failed"
                }
                WebViewClient.ERROR_IO -> {
                    type = "ERROR_IO"
                    msg = "Failed to read or write to the server"
                }
                WebViewClient.ERROR_PROXY_AUTHENTICATION -> {
                    type = "ERROR_PROXY_AUTHENTICATION"
                    msg = "User authentication failed on proxy"
                }
                WebViewClient.ERROR_REDIRECT_LOOP -> {
                    type = "ERROR_REDIRECT_LOOP"
                    msg = "Too many redirects"
                }
                WebViewClient.ERROR_TIMEOUT -> {
                    type = "ERROR_TIMEOUT"
                    msg = "Connection timed out"
                }
                WebViewClient.ERROR_TOO_MANY_REQUESTS -> {
                    type = "ERROR_TOO_MANY_REQUESTS"
                    msg = "Too many requests during this load"
                }

                WebViewClient.ERROR_UNKNOWN -> {
                    type = "ERROR_UNKNOWN"
                    msg = "Generic error"
                }
                WebViewClient.ERROR_UNSAFE_RESOURCE -> {
                    type = "ERROR_UNSAFE_RESOURCE"
                    msg = "Resource load was canceled by Safe Browsing"
                }

                WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> {
                    type = "ERROR_UNSUPPORTED_AUTH_SCHEME"
                    msg = "Unsupported authentication scheme (not basic or digest)"
                }

                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> {
                    type = "ERROR_UNSUPPORTED_SCHEME"
                    msg = "Unsupported URI scheme"
                }
            }

            // For example, ERROR_TIMEOUT (-8) with description "timeout" gives
            // "[ERROR_TIMEOUT(-8)] Connection timed out(timeout)".
            msg = "[$type($errorCode)] $msg($description)"
            Logger.d(log, "onReceivedError($failingUrl): $msg")

            // Here url is the activity's login URL. Only an exact match ends the activity;
            // failures of other pages or resources are only logged.
            if (failingUrl == url) {
                val exception = GamebaseException(
                    "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity",
                    errorCode,
                    msg
                )
                finishWithError(exception)
            }
        }


        /**
         * Service callback URL 인지를 확인합니다.
         *
         * @param url 인증 결과 URL
         * @param svcUrl Service callback URL
         * @return [Boolean]
         */
        private fun isServiceCallback(url: String, svcUrl: String): Boolean {

            if (url.startsWith(svcUrl, ignoreCase = true)) {
                handleLoginResult(url)
                return true
            }

            return false
        }
    }


    /**
     * Adds nothing to the default WebChromeClient.
     */
    class LoginWebChromeClient : WebChromeClient() {}

    /**
     * 로그인 결과를 처리합니다.
     *
     * @param resultUrl 로그인 결과 URL
     */
    private fun handleLoginResult(resultUrl: String) {
        // The query carries the session, token and code, so it is left out of the log
        Logger.v(log, "Login Result : ${resultUrl.substringBefore('?')}")

        // URI.getRawQuery keeps the percent-encoding, so each part is decoded after splitting.
        val query = URI(resultUrl).rawQuery ?: ""

        // Each pair is split on its first '=' only, and a missing value becomes "". For example,
        // "token=a%2Bb&code" gives ("token","a+b") and ("code",""). A null or empty query yields a
        // single ("","") pair, which matches no key.
        val parameters = query.split("&").map {
            val splitted = it.split("=", limit = 2)
            Pair(decodeQueryPart(splitted[0]), decodeQueryPart(splitted.getOrElse(1) { "" }))
        }

        // With duplicate keys, the first occurrence wins.
        val session = parameters.firstOrNull { it.first == "session" }?.second
        val token = parameters.firstOrNull { it.first == "token" }?.second
        val code = parameters.firstOrNull { it.first == "code" }?.second

        // A code alone is not enough; a session or a token is required, and an empty value counts
        // as absent.
        if (session.isNullOrEmpty() && token.isNullOrEmpty()) {
            val exception = GamebaseException(
                "com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity",
                -1,
                "'Member WebView Login' one-time session or access token or one-time auth code is not exist."
            )
            finishWithError(exception)
        } else {
            finishWithTokens(session, token, code)
        }
    }

    /**
     * '+' is escaped to %2B before decoding, so URLDecoder keeps it as a literal plus instead of a
     * space: "a+b" stays "a+b", while "a%20b" becomes "a b".
     */
    private fun decodeQueryPart(part: String): String =
        URLDecoder.decode(part.replace("+", "%2B"), "UTF-8")

    /**
     * Session 또는 token을 성공 결과로 처리합니다.
     *
     * @param session 일회성 세션 문자열
     * @param token 인증 토큰 문자열
     */
    private fun finishWithTokens(session: String?, token: String?, code: String?) {
        // Each extra is added only when its value is non-null, so an empty session still appears
        // if a token is present.
        val resultIntent = Intent()
        if (session != null) {
            Logger.v(log, "'Member WebView Login' one-time session received")
            resultIntent.putExtra("authSession", session)
        }
        if (token != null) {
            Logger.v(log, "'Member WebView Login' access token received")
            resultIntent.putExtra("accessToken", token)
        }
        if (code != null) {
            Logger.v(log, "'Member WebView Login' auth code received")
            resultIntent.putExtra("authCode", code)
        }

        finishWithResult(RESULT_OK, resultIntent)
    }
}

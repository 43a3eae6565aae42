/*
 * Hosts a WebView whose look and start page come from a WebViewIntent. onCreate reads the layout,
 * URL or inline HTML, title, orientation, toolbar style and button images from the intent extras.
 * It then wires the back and close buttons, configures the WebView, and either lets the
 * WebActionHandler claim the start URL or loads it. WebViewPageClient passes navigation and error
 * callbacks first to the optional WebViewListener and then to the protected hooks that subclasses
 * override. WebViewChromeClient pushes page titles into the toolbar and starts file-chooser
 * activities, whose callbacks wait in fields until onActivityResult answers and clears them.
 */
package com.pridalio.android.gamebase.base.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.web.WebActionHandler;

public class WebViewActivity extends Activity {

    /**
     * Two request codes let onActivityResult tell the results apart: this one is for the legacy
     * single-Uri chooser, the next for the Uri[] chooser used from Lollipop on.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 38600;
    private static final int FILE_CHOOSER_MNC_REQUEST_CODE = 38601;

    protected WebView webView;
    /**
     * The back and close buttons may be absent from a custom layout, so updateBackButton and
     * onCreate check them for null before use.
     */
    protected View backButton;
    protected View closeButton;
    protected TextView titleView;

    /**
     * Read from the intent; when it is null, handleCustomScheme returns false and every URL is
     * left to the WebView.
     */
    private WebActionHandler webProtocol;
    /**
     * A fixed title from the intent; when it is non-empty, updateTitle shows it instead of any
     * page title.
     */
    protected String titleText;
    /**
     * Holds only the caller's choice; updateBackButton also needs WebView history before it shows
     * the button.
     */
    protected boolean backButtonVisible;

    //*********************************************************************
    //   Andrown Webview 에서 파일을 업로드할 수 있도록 FileChooser 호출
    //*********************************************************************
    private ValueCallback<Uri> uploadMessage;
    /**
     * The raw callback from the two-argument openFileChooser; onActivityResult answers it with the
     * same Uri as uploadMessage and then clears both.
     */
    private ValueCallback uploadMessageAccept;
    /**
     * Pending callback from onShowFileChooser. It is answered by onActivityResult, or with null
     * when a newer chooser request replaces it.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Scales by densityDpi / 160 (DENSITY_DEFAULT); at 320 dpi, 48 dp gives 48 * 2 = 96 px. The
     * float cast keeps a ratio such as 240/160 = 1.5 from truncating to 1.
     */
    public static float dpToPx(float dp, Context context) {
        return (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The inverse of dpToPx: at 320 dpi, 96 px gives 96 / 2 = 48 dp.
     */
    public static float pxToDp(float px, Context context) {
        return (px/((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sets the result before finish() so the caller's onActivityResult receives it; the close
     * button uses this with RESULT_OK.
     */
    protected void finishWithResult(int result) {
        Logger.d("WebViewActivity", "onFinishRequest(" + result + ")");
        setResult(result);
        finish();
    }

    /**
     * Runs from onCreate, doUpdateVisitedHistory and onPageFinished. INVISIBLE rather than GONE
     * keeps the button's space, so the toolbar layout does not shift as history changes.
     */
    private void updateBackButton() {
        if(backButton == null) return;

        if(backButtonVisible && webView.canGoBack()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A non-empty titleText always wins. onCreate passes null, so without titleText the title
     * stays empty until onReceivedTitle supplies the page title.
     */
    private void updateTitle(final String OnReceivedTitle) {
        if(TextUtils.isEmpty(titleText)) {
            titleView.setText(OnReceivedTitle);
        } else {
            titleView.setText(titleText);
        }
    }

    /**
     * Installs the page and chrome clients that route callbacks back into this activity, then
     * enables JavaScript, DOM storage, a wide viewport and file/content access. A subclass that
     * replaces the clients loses title, back-button and file-chooser handling.
     */
    protected void configureWebView(final WebView webView) {
        webView.setWebViewClient(new WebViewPageClient());
        webView.setWebChromeClient(new WebViewChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 해당 클래스를 override하여 사용하는 경우 WebViewPageClient  Event 처리를 수행
     */
    protected void onPageError(WebView view, int errorCode, String description, String failingUrl) { }
    /**
     * By default the load is cancelled on any SSL error. WebViewPageClient does not call super
     * here, so an override must answer the handler itself.
     */
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error) { handler.cancel(); }
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) { }
    /**
     * Called for every navigation request before the listener and the handler decide; it cannot
     * stop the load.
     */
    protected void onUrlLoading(WebView view, String url) {
        // Do nothing.
    }
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Do nothing
    }
    protected void onPageFinished(final WebView view, String url) {
        // Do nothing
    }

    /**
     * WebViewActivity를 호출한 Activity에서 WebView의 OverrideUrlLoading Event를 처리해야할 경우 Listener를 등록
     */
    public interface WebViewListener {
        /**
         * Returning true cancels the navigation and skips the WebActionHandler check.
         */
        boolean onShouldOverrideUrl(WebView view, String url);
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onPageFinished(WebView view, String url);
    }

    /**
     * When this is null, only onUrlLoading and handleCustomScheme see navigation requests.
     */
    protected WebViewListener listener;

    public void setListener(final WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when a WebActionHandler exists and claims the URI. onCreate uses it to
     * decide whether to load the start URL, and both shouldOverrideUrlLoading variants use it to
     * cancel navigation.
     */
    protected boolean handleCustomScheme(WebView webView, String uri) {
        Logger.d("WebViewActivity", "shouldOverrideUrlLoading(" + uri + ")");
        return (null != webProtocol && webProtocol.shouldHandleCustomScheme(this, webView, uri));
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,final Intent intent) {
        Logger.d("WebViewActivity", "onActivityResult(" + requestCode + ", " + resultCode + ", " + (null != intent ? intent.toString() : "null") + ")");

        super.onActivityResult(requestCode,resultCode,intent);

        // Legacy path: answer whichever of the two single-Uri callbacks is pending.
        if (FILE_CHOOSER_REQUEST_CODE == requestCode) {
            // Nothing is pending, so there is nothing to answer.
            if (null == uploadMessage && null == uploadMessageAccept) {
                return;
            }
            // A cancelled pick or missing data yields null, which tells the page that no file was
            // chosen.
            Uri fileUri = (null != intent && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
            if (null != fileUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String fullPath = "file://" + UriPathResolver.getPath(getApplicationContext(), fileUri);
                Uri file = Uri.parse(fullPath);
                if (null != file) {
                    fileUri = file;
                }
            }

            // Both slots get the same Uri and are then cleared, so a later result cannot reach a
            // stale callback.
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(fileUri);
            }
            if (null != uploadMessageAccept) {
                uploadMessageAccept.onReceiveValue(fileUri);
            }
            uploadMessage = null;
            uploadMessageAccept = null;

        } else if (FILE_CHOOSER_MNC_REQUEST_CODE == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (null == filePathCallback) {
                return;
            }
            // parseResult turns the result code and data into the Uri[] the page expects, and
            // gives null when the pick was cancelled.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so the next onShowFileChooser finds no pending callback to cancel.
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through WebView history first, stopping any load in progress. Only when no
        // history is left does it finish with RESULT_OK; the toolbar back button takes the same
        // path.
        if (webView.canGoBack()) {
            webView.stopLoading();
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the launching intent so its extras can be read through the typed getters.
        WebViewIntent webViewIntent = new WebViewIntent(getIntent());
        String url = webViewIntent.getUrl();
        // A custom layout needs the webview and title_view ids, which the later code uses without
        // null checks. back_button, close_button and navigation_bar are optional.
        setContentView(webViewIntent.getLayoutResourceId(R.layout.activity_web_browser));

        webProtocol = webViewIntent.getWebProtocol();
        webView = (WebView) findViewById(R.id.webview);
        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.close_button);
        titleView = (TextView) findViewById(R.id.title_view);

        View toolbar = findViewById(R.id.navigation_bar);
        titleText = webViewIntent.getTitleText();

        // Defaults: 0 leaves the orientation alone, -1 keeps the layout's toolbar colour and
        // height, and 0 keeps the layout's button images.
        int screenOrientation = webViewIntent.getScreenOrientation(0);
        int navigationBarColor = webViewIntent.getNavigationBarColor(-1);
        int navigationBarHeight = webViewIntent.getNavigationBarHeight(-1);
        backButtonVisible = webViewIntent.isBackButtonVisible(true);
        int backButtonImageResource = webViewIntent.getBackButtonImageResource(0);
        int closeButtonImageResource = webViewIntent.getCloseButtonImageResource(0);

        // Maps the caller's orientation code to an Activity orientation
        switch(screenOrientation) {
            // Only codes 1, 4, 8, 12 and 13 change the orientation; any other code, including the
            // default 0, matches no case.
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 8:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case 12:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 13:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
        }

        if(null != toolbar) {
            // -1 means "not set", so the ARGB colour -1 (0xFFFFFFFF) cannot be requested through
            // this extra.
            if(navigationBarColor != -1) {
                toolbar.setBackgroundColor(navigationBarColor);
            }

            if (navigationBarHeight != -1) {
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                // The height extra is in dp; 56 on a 480 dpi screen gives 56 * 3 = 168 px, and the
                // int cast truncates any fraction.
                lp.height = (int) dpToPx(navigationBarHeight, this);
                toolbar.setLayoutParams(lp);
            }
        }

        if(null != backButton) {
            // The image goes into the back_button_image view, so a layout with back_button needs
            // that view whenever a resource is passed.
            if(backButtonImageResource != 0) {
                ((ImageView) findViewById(R.id.back_button_image)).setImageResource(backButtonImageResource);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        if(null != closeButton) {
            if (closeButtonImageResource != 0) {
                ((ImageView)findViewById(R.id.close_button_image)).setImageResource(closeButtonImageResource);
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close finishes at once, whatever history the WebView holds.
                    finishWithResult(Activity.RESULT_OK);
                }
            });
        }

        // The title is set and the back button hidden before any load, since a fresh WebView has
        // no history.
        updateTitle(null);
        updateBackButton();
        // Configured before loading, so the clients are in place when the first callbacks fire.
        configureWebView(webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging follows the debug flag; the call exists only from API 19.
            WebView.setWebContentsDebuggingEnabled(webViewIntent.isGamebaseDebugMode());
        }

        // If the handler claims the start URL, nothing is loaded here.
        if(!handleCustomScheme(webView, url)) {
            String pageTypeCode = webViewIntent.getPageTypeCode();

            // Case is ignored, so "default" also loads the URL; unknown codes fall through to
            // loading the URL as well.
            if(pageTypeCode.equalsIgnoreCase(WebViewIntent.DEFAULT_PAGE_TYPE)) {
                webView.loadUrl(url);
            } else if(pageTypeCode.equalsIgnoreCase("DEFAULT_HTML")) {
                String htmlString = webViewIntent.getHtmlString();
                // Inline HTML is loaded with a null base URL; the url extra is ignored in this
                // branch.
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * 해당 WebViewClient를 override하는 경우 기본 동작을 보장하지 않음
     */
    public class WebViewPageClient extends WebViewClient {

        /**
         * Set in onPageStarted and read in onPageFinished only to log the load time.
         */
        private long startTime;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if(StringUtil.isEmpty(url)) {
                Logger.v("WebViewActivity", "doUpdateVisitedHistory(empty)");
            } else {
                Logger.v("WebViewActivity", "doUpdateVisitedHistory : " + url);
            }
            // Refreshes the back button whenever history changes, including mid-load.
            updateBackButton();
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("WebViewActivity", "onPageStarted()");
            this.startTime = System.currentTimeMillis();
            // The order is the same in both page callbacks: the listener first, then super, then
            // the activity's protected hook.
            if(null != listener) {
                listener.onPageStarted(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
            WebViewActivity.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("WebViewActivity", "onPageFinished()");
            Logger.d("WebViewActivity", "Page loading time: " + ((System.currentTimeMillis() - this.startTime) + "ms"));
            updateBackButton();
            if(null != listener) {
                listener.onPageFinished(view, url);
            }
            super.onPageFinished(view, url);
            WebViewActivity.this.onPageFinished(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            Logger.w("WebViewActivity", "onReceivedClientCertRequest : " + request.toString());
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            StringBuilder sb = new StringBuilder();

            // The request and response getters exist only from API 21, so older devices log empty
            // details.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(null != request && null != request.getUrl()){
                    sb.append("url : ").append(request.getUrl());
                }

                if(null != errorResponse) {
                    sb.append(", ").append("http status code : ").append(errorResponse.getStatusCode());
                }
            }

            Logger.d("WebViewActivity", "onReceivedHttpError(" + sb.toString() + ")");

            onHttpError(view, request, errorResponse);
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            StringBuilder sb = new StringBuilder();

            if (null != error) {
                sb.append("url : ").append(error.getUrl()).append(", ssl error : ").append(error.toString());
            }

            Logger.d("WebViewActivity", "onReceivedSslError(" + sb.toString() + ")");

            // super is not called, so the outcome depends entirely on onSslError answering the
            // handler.
            onSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From API 23 the WebResourceRequest variant reports errors, and its super call can
            // also reach this one. The guard keeps onPageError from firing twice for one error.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Nulls become the text "null", so onPageError always receives non-null strings
                // here.
                if (null == description) {
                    description = "null";
                }
                if (null == failingUrl) {
                    failingUrl = "null";
                }
                Logger.d("WebViewActivity", "onReceivedError(" + errorCode + ", " + description + ", " + failingUrl + ")");
                onPageError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String message = "";
                if(null != request) {
                    message += "\nURL : " + request.getUrl().toString();
                }

                if(null != error) {
                    message += "\nErrorCode : " + error.getErrorCode();
                    message += "\nDescription : " + error.getDescription();
                }

                Logger.d("WebViewActivity", "onReceivedError > " + message);
                // This variant also fires for subresources, so onPageError sees those failures
                // too. A missing error gives code -1 and the description "null"; a missing request
                // or URL gives "null".
                onPageError(view, (null != error) ? error.getErrorCode() : -1, (null != error) ? ((null != error.getDescription()) ? error.getDescription().toString() : "null") : "null", (null != request) ? ((null != request.getUrl()) ? request.getUrl().toString() : "null") : "null");
            }
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // From API 24 WebView calls the WebResourceRequest variant, so this one defers to
            // super. Below that it runs the same chain: hook, then listener, then handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                Logger.d("WebViewActivity", "shouldOverrideUrlLoading(" + url + ")");
                onUrlLoading(view, url);
                // A true from the listener ends the chain before the handler sees the URL.
                if (null != listener && listener.onShouldOverrideUrl(view, url)) {
                    return true;
                }
                // If neither claims the URL, super returns false and the WebView loads it.
                return handleCustomScheme(view, url) || super.shouldOverrideUrlLoading(view, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null request or URL reaches the hooks and the handler as an empty string.
                String url = null != request && null != request.getUrl() ? request.getUrl().toString() : "";
                Logger.d("WebViewActivity", "shouldOverrideUrlLoading(" + url + ")");
                onUrlLoading(view, url);
                if (null != listener && listener.onShouldOverrideUrl(view, url)) {
                    return true;
                }
                return handleCustomScheme(view, url) || super.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    public class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Ignored when titleText is set; see updateTitle.
            updateTitle(title);
        }

        // For Android 5.0 and above
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Logger.d("WebViewActivity", "onShowFileChooser()");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            // A still-pending callback is answered with null first, so the page's earlier request
            // resolves as cancelled before the new one is stored.
            if (null != WebViewActivity.this.filePathCallback) {
                WebViewActivity.this.filePathCallback.onReceiveValue(null);
                WebViewActivity.this.filePathCallback = null;
            }

            WebViewActivity.this.filePathCallback = filePathCallback;

            // createIntent builds the picker intent from the accept types and mode the page
            // requested.
            Intent intent = fileChooserParams.createIntent();

            try {
                // The result comes back through onActivityResult under
                // FILE_CHOOSER_MNC_REQUEST_CODE.
                startActivityForResult(intent,FILE_CHOOSER_MNC_REQUEST_CODE);
            } catch (ActivityNotFoundException ex) {
                // Returning false tells WebView that this activity will not invoke the callback,
                // so the stored reference is dropped.
                WebViewActivity.this.filePathCallback = null;
                ex.printStackTrace();
                Logger.w("WebViewActivity", "Exception while opening file chooser activity : " + ex.getMessage());
                SimpleToast.showToast(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG);
                return false;
            }
            // True promises WebView that filePathCallback will be answered later.
            return true;
        }

        // legacy file upload callback
        @SuppressWarnings("unused")
        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These hooks are not declared publicly by WebChromeClient, so they carry no
            // @Override; pre-Lollipop WebViews call them by signature.
            Logger.d("WebViewActivity", "openFileChooser(ValueCallback<Uri> uploadMsg)");
            uploadMessage = uploadMsg;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Always asks for images; the accept type from the other variants is only logged.
            intent.setType("image/*");

            // The result comes back through onActivityResult under FILE_CHOOSER_REQUEST_CODE.
            startActivityForResult(Intent.createChooser(intent,"File Chooser"), FILE_CHOOSER_REQUEST_CODE);
        }

        // legacy file upload callback with accept type
        @SuppressWarnings("unused")
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Logger.d("WebViewActivity", "openFileChooser(ValueCallback uploadMsg, acceptType=" + ((null == acceptType) ? "null" : acceptType) + ")");
            // Uses its own slot, unlike the one- and three-argument variants, which share
            // uploadMessage.
            uploadMessageAccept = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent,"File Browser"), FILE_CHOOSER_REQUEST_CODE);
        }

        // legacy file upload callback with accept type and capture
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Logger.d("WebViewActivity", "openFileChooser(ValueCallback<Uri> uploadMsg, acceptType=" + ((null == acceptType) ? "null" : acceptType) + ", capture=" + ((null == capture) ? "null" : capture) + ")");
            // Shares the uploadMessage slot with the one-argument variant, so a second call before
            // a result replaces the first callback.
            uploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent,"File Browser"), FILE_CHOOSER_REQUEST_CODE);
        }
    }
}

/*
 * Shows Gamebase web content in an activity that closes itself when a close-webview broadcast
 * arrives, passing on the broadcast's result code. The receiver is registered in onCreate and
 * unregistered in onDestroy. SSL errors are put to the user in a localized dialog, and URL loading
 * is handed to GamebaseCore.WebViewApi.
 */
package com.pridalio.android.gamebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * The activity for the Gamebase {@link WebView}.
 *
 * <p>The activity closes itself when it receives the close webview broadcast.
 */
public class GamebaseWebViewActivity extends WebViewActivity {

    /** BroadcastReceiver to detect webview close intent */
    protected final BroadcastReceiver closeWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is -1 when the extra is missing or reading it throws. The exception is
            // swallowed, so the activity still finishes.
            int resultCode = -1;
            try {
                resultCode = intent.getIntExtra("broadcast_close_webview_result_code", -1);
            } catch (Exception e) {
            }

            finishWithResult(resultCode);
        }
    };

    @Override
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The page load waits on the user's choice: Continue calls proceed on the handler, and the
        // negative button calls cancel. The texts come from getGamebaseLanguage, which falls back
        // to a default language object before initialization.
        SimpleAlertDialog.show(this,
            GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_title"),
            GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ssl_error_popup_message"),
            GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_continue_button"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        handler.proceed();
                    }
                }
            },
            GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_negative_button"),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        handler.cancel();
                    }
                }
            },
            false
        );
    }

    @Override
    protected void onUrlLoading(WebView view, String url) {
        GamebaseCore.WebViewApi.loadUrlInWebView(view, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Receives only this action, so the sender must broadcast with the same string.
        IntentFilter filter = new IntentFilter("broadcast_receiver_intent_filter_close_webview");
        // From Android 14 on, an app's own receiver must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeWebViewReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeWebViewReceiver, filter);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws. The exception is ignored so
            // that super.onDestroy still runs.
            unregisterReceiver(closeWebViewReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }
}

/*
 * Bridges engine requests to the Gamebase web view API. The constructor registers three scheme
 * strings with the DelegateManager singleton, each with a listener that forwards the raw request
 * JSON and a GamebaseListener to one private handler. Each handler parses that JSON into an
 * EngineMessage with Gson and takes the target Activity from GamebaseEngine at call time. Only
 * showWebView replies through the listener: from its two SDK callbacks, or with an error built by
 * GamebasePluginUtil when its setup throws.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;

public class GamebaseWebviewPlugin {
    /**
     * Example: "com.pridalio.gamebase.androidplugin.GamebaseWebviewPlugin". This is the error domain
     * on failure replies.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseWebviewPlugin.class.getSimpleName());
    /**
     * Log prefix for warnings from this class; makePrefix turns the simple class name into
     * "[Plugin][GamebaseWebviewPlugin]".
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseWebviewPlugin.class.getSimpleName());

    /**
     * The first three schemes are passed to addAsyncDelegate in the constructor;
     * WEBVIEW_API_SCHEME_EVENT is used only as the scheme of outgoing scheme-event replies.
     */
    private class GamebaseWebview
    {
        public static final String WEBVIEW_API_OPEN_WEBBROWSER = "gamebase://openWebBrowser";
        public static final String WEBVIEW_API_SHOW_WEBVIEW = "gamebase://showWebView";
        public static final String WEBVIEW_API_CLOSE_WEBVIEW = "gamebase://closeWebView";
        public static final String WEBVIEW_API_SCHEME_EVENT = "gamebase://schemeEvent";
    }

    /**
     * Gson target for EngineMessage.jsonData in showWebView: url becomes the page to open, and a
     * present configuration object drives the builder.
     */
    public class WebviewConfiguration{
        public String url;
        public Configuration configuration;
    }
    /**
     * Fields copied into GamebaseWebViewConfiguration.Builder; colorA, colorR, colorG and colorB
     * are combined by Color.argb into one navigation bar color, so each is expected in 0 to 255.
     */
    public class Configuration{
        public String url;
        public String title;
        public int orientation;
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public int barHeight;
        public boolean isBackButtonVisible;
        public String backButtonImageResource;
        public String closeButtonImageResource;
    }

    /**
     * Gson target for EngineMessage.extraData: schemeList goes to showWebView, and schemeEvent
     * comes back as text in the first callback's reply and as the handle of scheme-event replies.
     */
    public class ExtraData {
        public List<String> schemeList;
        public int schemeEvent;
    }

    public GamebaseWebviewPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_OPEN_WEBBROWSER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                openWebBrowser(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBVIEW, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                showWebView(jsonData, gamebaseListener);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_CLOSE_WEBVIEW, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonData, GamebaseListener gamebaseListener) {
                closeWebview(jsonData, gamebaseListener);
            }
        });
    }

    /**
     * Passes the message's jsonData string, unparsed, as the URL to
     * Gamebase.WebView.openWebBrowser; nothing is sent back through gamebaseListener.
     */
    private void openWebBrowser(String jsonData, GamebaseListener gamebaseListener) {
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        Gamebase.WebView.openWebBrowser(GamebaseEngine.getCurrentActivity(), engineMessage.jsonData);
    }

    private void showWebView(String jsonData, GamebaseListener gamebaseListener) {
        // Parsed outside the try block, so a Gson syntax error in the request itself is thrown to
        // the caller instead of becoming an error reply.
        EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
        GamebaseWebViewConfiguration _configuration = null;
        String _url = null;

        try {
            // An absent or empty payload leaves _url and _configuration null, and both are passed
            // on as null.
            if (engineMessage.jsonData != null && !engineMessage.jsonData.equals("")) {
                WebviewConfiguration webviewConfiguration = new Gson().fromJson(engineMessage.jsonData, WebviewConfiguration.class);
                // Without a configuration object the builder is skipped and the SDK gets a null
                // configuration, while url is still read.
                if(webviewConfiguration != null && webviewConfiguration.configuration != null) {
                    // Example: colorA 255, colorR 0, colorG 128, colorB 255 gives Color.argb
                    // 0xFF0080FF, an opaque bar color.
                    _configuration = new GamebaseWebViewConfiguration.Builder()
                            .setTitleText(webviewConfiguration.configuration.title)
                            .setScreenOrientation(webviewConfiguration.configuration.orientation)
                            .setNavigationBarColor(Color.argb(
                                    webviewConfiguration.configuration.colorA,
                                    webviewConfiguration.configuration.colorR,
                                    webviewConfiguration.configuration.colorG,
                                    webviewConfiguration.configuration.colorB))
                            .setNavigationBarHeight(webviewConfiguration.configuration.barHeight)
                            .setBackButtonVisible(webviewConfiguration.configuration.isBackButtonVisible)
                            .setBackButtonImageResource(GamebaseEngine.getCurrentActivity(), webviewConfiguration.configuration.backButtonImageResource)
                            .setCloseButtonImageResource(GamebaseEngine.getCurrentActivity(), webviewConfiguration.configuration.closeButtonImageResource)
                            .build();
                }
                _url = webviewConfiguration.url;
            }

            // Both callbacks below capture extraData; an exception from this parse, like those
            // above, ends in the catch block.
            final ExtraData extraData = new Gson().fromJson(engineMessage.extraData, ExtraData.class);

            Gamebase.WebView.showWebView(GamebaseEngine.getCurrentActivity(), _url, _configuration,
                    new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException exception) {
                            // Re-parses the original request for its scheme and handle so the
                            // engine can match this reply to its call; the fifth argument carries
                            // schemeEvent as text.
                            EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                            gamebaseListener.onSendMessage(jsonData, new NativeMessage(engineMessage.scheme, engineMessage.handle, exception, null, String.valueOf(extraData.schemeEvent)));
                        }
                    },
                    extraData.schemeList,
                    new GamebaseDataCallback<String>() {
                        @Override
                        public void onCallback(String data, GamebaseException exception) {
                            // Scheme-event replies use WEBVIEW_API_SCHEME_EVENT as scheme and
                            // schemeEvent as handle instead of the request's own, and carry the
                            // data string from the SDK.
                            EngineMessage engineMessage = new Gson().fromJson(jsonData, new EngineMessage().getClass());
                            gamebaseListener.onSendMessage(jsonData, new NativeMessage(GamebaseWebview.WEBVIEW_API_SCHEME_EVENT, extraData.schemeEvent, exception, data, null));
                        }
                    });

        }catch(Exception e)
        {
            // An exception thrown in the try block is logged as prefix plus its text and answered
            // with an error reply using code 12001 and this class's domain.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(jsonData, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Asks Gamebase.WebView.closeWebView to act on the current Activity; the request payload is
     * not read and no reply is sent.
     */
    private void closeWebview(String jsonData, GamebaseListener gamebaseListener){
        Gamebase.WebView.closeWebView(GamebaseEngine.getCurrentActivity());
    }
}

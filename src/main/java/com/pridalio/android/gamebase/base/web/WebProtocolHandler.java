package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.protocol.IntentProtocol;
import com.pridalio.android.gamebase.base.web.protocol.MarketProtocol;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebProtocolHandler implements WebActionHandler {

    private static final String TAG = "WebProtocolHandler";

    /**
     * Runs the constructor first, which registers the two built-in handlers, then lays the
     * parcelled entries over them; a parcelled key replaces a built-in one with the same key.
     */
    public static Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel in) {
            WebProtocolHandler controller = new WebProtocolHandler();
            controller.readFromParcel(in);
            return controller;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };


    /**
     * ConcurrentHashMap rejects null keys and values, so a null handler passed to setProtocol
     * throws NullPointerException.
     */
    private final Map<String, WebActionHandler> mWebProtocolList;

    public WebProtocolHandler() {
        mWebProtocolList = new ConcurrentHashMap<>();

        this.setProtocol(IntentProtocol.scheme, IntentProtocol.defaultAuthority, new IntentProtocol());
        this.setProtocol(MarketProtocol.scheme, MarketProtocol.defaultAuthority, new MarketProtocol());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String makeKey(String scheme, String authority) {
        StringBuilder keyBuilder = new StringBuilder();

        keyBuilder.append(scheme);
        keyBuilder.append("://");
        // A null authority and an empty one produce the same key.
        keyBuilder.append((authority == null) ? "" : authority);

        return keyBuilder.toString().toLowerCase();
    }

    public void readFromParcel(Parcel in) {
        // The class loader lets the Bundle recreate the handler classes when their entries are
        // read.
        Bundle bundle = in.readBundle(WebProtocolHandler.class.getClassLoader());
        for (String key : bundle.keySet()) {
            mWebProtocolList.put(key, bundle.getParcelable(key));
        }
    }

    public void removeProtocol(String scheme, String authority) {
        String key = makeKey(scheme, authority);
        mWebProtocolList.remove(key);
    }

    public void setProtocol(String scheme, String authority, final WebActionHandler handler) {
        String key = makeKey(scheme, authority);
        mWebProtocolList.put(key, handler);
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme()");

        // Null or empty URLs are never handled.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String key;
        Uri uri = Uri.parse(url);
        WebActionHandler protocol = null;

        key = makeKey(uri.getScheme(), null);

        protocol = mWebProtocolList.get(key);
        if (protocol == null) {
            key = makeKey(uri.getScheme(), uri.getAuthority());
            protocol = mWebProtocolList.get(key);
        }

        // Logs the last key that was tried, whether or not it matched.
        Logger.v(TAG, "key: " + key);

        if (protocol != null) {
            // The handler's result is returned unchanged; false tells the caller the URL was not
            // handled.
            return protocol.shouldHandleCustomScheme(activity, webView, url);
        } else {
            Logger.v(TAG, "Not found protocol");
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each entry is stored under its own key, so readFromParcel restores the same
        // key-to-handler mapping.
        Set<String> keySet = mWebProtocolList.keySet();

        Bundle bundle = new Bundle();
        for (String key : keySet) {
            bundle.putParcelable(key, mWebProtocolList.get(key));
        }

        out.writeBundle(bundle);
    }
}

/*
 * Moves the WebView one step back in its history when a page opens this handler's custom URL. It
 * is stateless, so its parcel is empty and CREATOR builds a new instance.
 */
package com.pridalio.android.gamebase.base.webaction;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.web.WebActionHandler;

public class GoBackScheme implements WebActionHandler {
    public static final String MODULE_NAME = "gamebase";
    public static final String ACTION_NAME = "goback";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // With no history to go back to, nothing happens, and the URL still counts as handled.
        if (webView.canGoBack()) {
            // The load in progress is stopped first, so it does not carry on after the back
            // navigation begins.
            webView.stopLoading();
            webView.goBack();
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {

    }

    public static Parcelable.Creator<GoBackScheme> CREATOR = new Parcelable.Creator<GoBackScheme>() {
        @Override
        public GoBackScheme createFromParcel(final Parcel parcel) {
            return new GoBackScheme();
        }

        @Override
        public GoBackScheme[] newArray(final int i) {
            return new GoBackScheme[i];
        }
    };
}

/*
 * Closes the Gamebase web view whenever a page opens this handler's custom URL, whatever the URL
 * holds. It has no fields, so writeToParcel writes nothing and CREATOR just returns a new
 * instance.
 */
package com.pridalio.android.gamebase.base.webaction;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.web.WebActionHandler;

public class DismissScheme implements WebActionHandler {
    public static final String MODULE_NAME = "gamebase";
    public static final String ACTION_NAME = "dismiss";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        // The URL is not read; only the activity is passed on to closeWebView.
        Gamebase.WebView.closeWebView(activity);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {

    }

    public static Parcelable.Creator<DismissScheme> CREATOR = new Parcelable.Creator<DismissScheme>() {
        @Override
        public DismissScheme createFromParcel(final Parcel parcel) {
            return new DismissScheme();
        }

        @Override
        public DismissScheme[] newArray(final int i) {
            return new DismissScheme[i];
        }
    };
}

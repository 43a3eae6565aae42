/*
 * Parcelable custom-scheme handler that opens the url's link query parameter in a new Gamebase web
 * view, using the style the handler was built with. The style is the only state written to and
 * read back from a Parcel.
 */
package com.pridalio.android.gamebase.base.webaction;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.web.WebActionHandler;

/**
 * Handles gamebase://showwebview?link=&lt;url&gt;: a page asks Gamebase to open the link in a new
 * web view of the given style (0 full screen, 1 popup).
 */
public class ShowWebViewAction implements WebActionHandler {
    private final int style;

    public ShowWebViewAction(int style) {
        this.style = style;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        String link = Uri.parse(url).getQueryParameter("link");
        // A missing or empty link opens nothing.
        if (!TextUtils.isEmpty(link)) {
            Gamebase.WebView.showWebView(activity, link,
                    GamebaseWebViewConfiguration.newBuilder().setStyle(style).build());
        }
        // Returns true in every case, including when the link is missing.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(style);
    }

    public static Parcelable.Creator<ShowWebViewAction> CREATOR = new Parcelable.Creator<ShowWebViewAction>() {
        @Override
        public ShowWebViewAction createFromParcel(final Parcel parcel) {
            // Reads back the single int that writeToParcel wrote, so both methods must change
            // together if fields are added.
            return new ShowWebViewAction(parcel.readInt());
        }

        @Override
        public ShowWebViewAction[] newArray(final int i) {
            return new ShowWebViewAction[i];
        }
    };
}

/*
 * Returns the current Gamebase user ID to a page by calling the JavaScript function named in the
 * callback query parameter of the intercepted URL. It holds no state, so parceling writes nothing
 * and CREATOR returns a fresh instance.
 */
package com.pridalio.android.gamebase.base.webaction;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.web.WebActionHandler;

public class GetUserIdScheme implements WebActionHandler {
    public static final String MODULE_NAME = "gamebase";
    public static final String ACTION_NAME = "getuserid";

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);

        String callback = uri.getQueryParameter("callback");
        // If the name is missing or malformed, nothing runs in the page, yet the method still
        // returns true.
        if (StringUtil.isJavaScriptName(callback)) {
            // For callback cb, the page receives javascript:cb("<user id>"). It is run through
            // loadUrl on every API level, with no evaluateJavascript branch.
            String callUrl = "javascript:" + callback + "(" + "\"" + Gamebase.getUserID() + "\"" + ")";

            webView.loadUrl(callUrl);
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

    public static Parcelable.Creator<GetUserIdScheme> CREATOR = new Parcelable.Creator<GetUserIdScheme>() {
        @Override
        public GetUserIdScheme createFromParcel(final Parcel parcel) {
            return new GetUserIdScheme();
        }

        @Override
        public GetUserIdScheme[] newArray(final int i) {
            return new GetUserIdScheme[i];
        }
    };
}

/*
 * Handles "market:" URLs from a WebView by parsing them into an Intent and starting it from the
 * given Activity. Like IntentProtocol, it keeps no state, so parceling writes nothing and CREATOR
 * returns a new instance. The scheme check ignores case, and the launched intent is limited to
 * browsable activities with no fixed component or selector.
 */
package com.pridalio.android.gamebase.base.web.protocol;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebActionHandler;

import java.net.URISyntaxException;

public class MarketProtocol implements WebActionHandler {

    public static final String scheme = "market";
    public static final String defaultAuthority = "";

    public static Parcelable.Creator<MarketProtocol> CREATOR = new Parcelable.Creator<MarketProtocol>() {

        @Override
        public MarketProtocol createFromParcel(Parcel in) {
            return new MarketProtocol();
        }

        @Override
        public MarketProtocol[] newArray(int size) {
            return new MarketProtocol[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Logger.d("MarketProtocol", "shouldHandleCustomScheme(" + url + ")");

        Validate.checkNotNull(url, "url");


        Uri uri = Uri.parse(url);

        if (uri != null && uri.getScheme().equalsIgnoreCase(MarketProtocol.scheme)) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // These steps clear any component or selector in the parsed intent, so only a
                    // browsable activity chosen by the system can receive it.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // When no store app is installed, this throws ActivityNotFoundException, which
                    // is caught below and leads to false.
                    activity.startActivity(intent);
                    // True only once an activity has been started. Another scheme, a parse error
                    // or a missing activity leads to false.
                    return true;
                }
            } catch (URISyntaxException e) {
                Logger.i("MarketProtocol", "Intent parse error.", e);
            } catch (ActivityNotFoundException e) {
                Logger.i("MarketProtocol", "No activity found for intent.", e);
            }
        }

        return false;

    }

    /**
     * Writes nothing, which matches createFromParcel reading nothing.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}

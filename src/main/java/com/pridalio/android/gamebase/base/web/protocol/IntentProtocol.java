/*
 * Handles "intent:" URLs from a WebView by turning them into Android Intents and launching them
 * from the given Activity. It keeps no state, so parceling writes nothing and CREATOR just makes a
 * new instance; WebProtocolHandler registers one by default. If the intent's package has a launch
 * intent, the parsed intent is started; otherwise a store details page for that package is opened.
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

public class IntentProtocol implements WebActionHandler {

    public static final String scheme = "intent";
    public static final String defaultAuthority = "";

    public static Parcelable.Creator<IntentProtocol> CREATOR = new Parcelable.Creator<IntentProtocol>() {

        @Override
        public IntentProtocol createFromParcel(Parcel in) {
            return new IntentProtocol();
        }

        @Override
        public IntentProtocol[] newArray(int size) {
            return new IntentProtocol[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Logger.d("IntentProtocol", "shouldHandleCustomScheme(" + url + ")");

        Validate.checkNotNull(url, "url");


        Uri uri = Uri.parse(url);

        // The scheme comparison ignores case, so "INTENT:" URLs are handled too.
        if (uri != null && uri.getScheme().equalsIgnoreCase(IntentProtocol.scheme)) {
            try {
                // URI_INTENT_SCHEME parses the full intent form of the URL, including its package
                // and extras.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The browsable category and the cleared component and selector limit the launch
                // to activities that accept links from web content, rather than a component named
                // in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                // Whether the package has a launch intent is the test for whether the target app
                // is installed.
                if (activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                    activity.startActivity(intent);
                } else {
                    // Target app is not installed: open its store page instead.
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));

                    // If no app can open this store URL, ActivityNotFoundException is caught
                    // below.
                    activity.startActivity(marketIntent);
                }

                // True means the URL was consumed, including when the store page was opened
                // instead. A parse error or a missing activity is logged and falls through to
                // false.
                return true;
            } catch (URISyntaxException e) {
                Logger.i("IntentProtocol", "Intent parse error.", e);
            } catch (ActivityNotFoundException e) {
                Logger.i("IntentProtocol", "No activity found for intent.", e);
            }
        }

        return false;

    }

    /**
     * Writes nothing, which matches createFromParcel reading nothing, so both sides stay in step.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}

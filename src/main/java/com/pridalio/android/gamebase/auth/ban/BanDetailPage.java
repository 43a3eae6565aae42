/*
 * Shows a ban-details web page for a banned user and tells the caller when that page closes. show
 * stores the listener and picks the page URL: an application meta-data entry if it is non-empty,
 * otherwise the bundled asset page. showDetailWebView then packs localized labels and the BanInfo
 * fields into a BanInfoScheme and starts WebViewActivity for a result with request code 38293. The
 * host Activity must forward its onActivityResult here, where a matching code fires the stored
 * listener once and clears it.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.base.webaction.BanInfoScheme;

import java.text.DateFormat;
import java.util.Locale;

final class BanDetailPage {
    /**
     * Set by show and consumed by onClosed; null means no page is waiting to report its close.
     */
    private OnClosedListener listener;

    /**
     * Only request code 38293, the one passed to startActivityForResult below, is handled. The
     * result code and data are logged but ignored, so any way the page ends counts as closed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 38293) {
            Logger.d("BanDetailPage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            this.onClosed();
        }
    }

    /**
     * Clearing the listener after the call makes the callback fire at most once per show; a
     * repeated result with the same code finds null and does nothing.
     */
    private void onClosed() {
        Logger.d("BanDetailPage", "onClosed");
        if (listener != null) {
            listener.onClosed();
            listener = null;
        }
    }

    public void show(final Activity activity, final BanInfo banInfo, final OnClosedListener listener) {
        Logger.d("BanDetailPage", "show()");
        // Calling show again before the previous page closes replaces the earlier listener, so the
        // earlier one is never called.
        this.listener = listener;
        BanDetailUrlReader reader = new BanDetailUrlReader(activity);
        // hasUrl is false both when the meta-data key is absent and when its value is an empty
        // string; either way the bundled asset page is loaded.
        String banDetailUrl = reader.hasUrl() ? reader.getUrl() : "file:///android_asset/www/ban/gamebase-banInfo.html";
        showDetailWebView(activity, banDetailUrl, banInfo);
    }

    private void showDetailWebView(final Activity activity, final String detailUrl, final BanInfo banInfo) {
        Logger.d("BanDetailPage", "showDetailWebView(" + detailUrl + ")");

        GamebaseLanguage ml = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        // Stays empty for any ban type other than TEMPORARY or PERMANENT (compared ignoring case),
        // so the page then shows a blank period. banInfo.banType must be non-null here.
        String banPeriod = "";
        if (banInfo.banType.equalsIgnoreCase("TEMPORARY")) {
            // Style 2 is DateFormat.MEDIUM in the device's default locale; the period reads as
            // "begin ~ end", both dates in that same format.
            DateFormat dateFormat = DateFormat.getDateInstance(2, Locale.getDefault());
            String period = dateFormat.format(banInfo.beginDate) + " ~ " + dateFormat.format(banInfo.endDate);
            banPeriod = period;
        } else if (banInfo.banType.equalsIgnoreCase("PERMANENT")) {
            String period = ml.getLocalizedStringValue("ban_permanent_label");
            banPeriod = period;
        }

        BanInfoScheme scheme = new BanInfoScheme(
                ml.getLocalizedStringValue("ban_detailpage_title"),
                ml.getLocalizedStringValue("ban_description_label"),
                ml.getLocalizedStringValue("ban_user_id_label"),
                banInfo.userId,
                ml.getLocalizedStringValue("ban_reason_label"),
                banInfo.message,
                ml.getLocalizedStringValue("ban_date_label"),
                banPeriod,
                ml.getLocalizedStringValue("ban_detailpage_cs_guide_message"),
                ml.getLocalizedStringValue("ban_cs_label"),
                banInfo.csUrl,
                banInfo.csInfo);

        // WebView 에 BanInfoScheme 전달을 위해 WebProtocolHandler 사용
        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "getBanInfo", scheme);

        WebViewIntent webViewIntent = new WebViewIntent(activity, WebViewActivity.class);
        webViewIntent.setWebProtocol(webProtocolHandler);
        webViewIntent.setUrl(detailUrl);
        webViewIntent.setBackButtonVisible(false);
        webViewIntent.setTitleText(ml.getLocalizedStringValue("ban_title"));
        webViewIntent.setGamebaseDebugMode(Gamebase.isDebugMode());
        // This request code must stay equal to the one checked in onActivityResult, or the close
        // is never reported to the listener.
        activity.startActivityForResult(webViewIntent, 38293);
    }

    public interface OnClosedListener {
        void onClosed ();
    }

    /**
     * Reads the optional page URL once, at construction, from the application's meta-data key
     * com.gamebase.ban.detail.url.
     */
    private class BanDetailUrlReader {
        private String url;
        public BanDetailUrlReader(final Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    if (metaData != null) {
                        this.url = metaData.getString("com.gamebase.ban.detail.url");
                    }
                }
            } catch(PackageManager.NameNotFoundException e) {
                // If the package lookup fails, url stays null, hasUrl returns false, and show
                // falls back to the asset page.
                e.printStackTrace();
            }
        }

        public String getUrl() {
            return this.url;
        }

        public boolean hasUrl() {
            boolean result = TextUtils.isEmpty(this.url);
            return !result;
        }
    }
}

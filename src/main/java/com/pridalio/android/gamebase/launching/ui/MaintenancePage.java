/*
 * Shows maintenance details in a separate activity and tells a listener when that activity
 * returns. show records the listener and request code, then takes one of two paths. It either
 * opens the maintenance URL with an ACTION_VIEW intent, or it starts WebViewActivity with the
 * maintenance HTML, a detail page URL and a protocol handler carrying the maintenance data. The
 * owner forwards onActivityResult, and a result with the recorded code calls the listener once and
 * clears it.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webaction.MaintenanceInfoScheme;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;

/**
 * A class that show maintenance page.
 */
final class MaintenancePage {
    public interface MaintenanceListener {
        void onDismissed();
    }

    /**
     * State of the pending show call. A second show before a result arrives overwrites both
     * fields, and the earlier listener is never called.
     */
    private MaintenanceListener listener;
    private int requestCode;

    /**
     * Reads the detail page URL once, at construction, from the application's manifest meta-data.
     * detailUrl stays null when there is no PackageManager, no meta-data or no such key, or when
     * the package lookup fails; that failure is printed and not rethrown.
     */
    private class MaintenanceDetailUrlReader {
        private String detailUrl;

        public MaintenanceDetailUrlReader(final Context context) {
            // Read detail url from AndroidManifest.xml
            // application tag key: "com.gamebase.maintenance.detail.url"
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle appMeta = appInfo.metaData;
                    if (appMeta != null) {
                        this.detailUrl = appMeta.getString("com.gamebase.maintenance.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        /**
         * False for both null and an empty string, so either case keeps the bundled page.
         */
        public boolean hasDetailUrl() {
            return !TextUtils.isEmpty(detailUrl);
        }
    }

    /**
     * The listener is cleared after it is called, so each show dismisses at most once and later
     * matching results do nothing.
     */
    private void notifyClosed() {
        Logger.d("MaintenancePage", "Closed popup");
        MaintenanceListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onDismissed();
            listener = null;
        }
    }

    /**
     * Starts for a result with the stored requestCode, so onActivityResult can match the returning
     * viewer.
     */
    private void showExternalDetail(Activity activity, String url) {
        Logger.d("MaintenancePage", "showDetailExternalView()");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The maintenance message serves both as a field of the protocol data and as the HTML content,
     * shown alongside appDetailUrl, and the web view's back button is hidden.
     */
    private void showDetailWebView(Activity activity, String message,
                                   String appDetailUrl,
                                   LaunchingMaintenanceInfo maintenanceInfo) {
        Logger.d("MaintenancePage", "showDetailWebView()");

        MaintenanceInfoScheme params = new MaintenanceInfoScheme(
                message,
                maintenanceInfo.getMessage(),
                maintenanceInfo.getBeginDate(),
                maintenanceInfo.getEndDate(),
                maintenanceInfo.getTimezone(),
                maintenanceInfo.getLocalBeginDate(),
                maintenanceInfo.getLocalEndDate(),
                maintenanceInfo.getPageTypeCode()
        );

        WebProtocolHandler webProtocol = new WebProtocolHandler();
        // Registers the maintenance info for the gamebase getMaintenanceInfo protocol
        webProtocol.setProtocol("gamebase", "getMaintenanceInfo", params);

        String htmlString = maintenanceInfo.getMessage();
        String localizedTitle = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("launching_maintenance_title");
        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocol(webProtocol);
        intent.setUrl(appDetailUrl);
        intent.setHtmlString(htmlString);
        intent.setPageTypeCode(maintenanceInfo.getPageTypeCode());
        intent.setBackButtonVisible(false);
        intent.setTitleText(localizedTitle);
        intent.setGamebaseDebugMode(Gamebase.isDebugMode());

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the request code is checked; any result code, including cancel, counts as dismissal.
     * Before the first show requestCode is 0, and a matching result then finds no listener and
     * does nothing.
     */
    public void onActivityResult(int receivedRequestCode, int resultCode, Intent data) {
        if (receivedRequestCode == requestCode) {
            Logger.d("MaintenancePage", "onActivityResult(RequestCode: " + receivedRequestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            notifyClosed();
        }
    }

    /**
     * pageTypeCode must be non-null, since equalsIgnoreCase is called on it. Matching ignores
     * case, so "url_param" takes the external path; any other value uses the web view.
     */
    public void show(Activity activity, String message,
                     LaunchingMaintenanceInfo maintenanceInfo,
                     MaintenanceListener listener, int detailRequestCode) {
        Logger.d("MaintenancePage", "show()");

        final String url = maintenanceInfo.getUrl();
        Logger.i("MaintenancePage", "url: " + url);

        // Stored before any activity starts, because onActivityResult matches incoming results
        // against requestCode.
        this.listener = listener;
        this.requestCode = detailRequestCode;

        final String pageTypeCode = maintenanceInfo.getPageTypeCode();
        if (pageTypeCode.equalsIgnoreCase("URL")
                || pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
            showExternalDetail(activity, url);
        } else {
			MaintenanceDetailUrlReader reader = new MaintenanceDetailUrlReader(activity);
			// Bundled asset page, replaced only when the manifest supplies a non-empty detail URL.
			String appDetailUrl = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
			if (reader.hasDetailUrl()) {
				appDetailUrl = reader.getDetailUrl();
			}

			showDetailWebView(activity, message, appDetailUrl, maintenanceInfo);
        }
    }
}

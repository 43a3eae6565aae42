/*
 * Sends maintenance details to a page that asks through a custom URL, by calling the JavaScript
 * function named in the callback query parameter. The start and end instants are kept as epoch
 * milliseconds. At call time they become date and time text in the device's default locale. The
 * page gets six strings: message, start day, start time, end day, end time and detail message.
 * Like the other scheme handlers it is Parcelable, packing every field into one Bundle that
 * CREATOR unpacks by the same keys.
 */
package com.pridalio.android.gamebase.base.webaction;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.web.WebActionHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MaintenanceInfoScheme implements WebActionHandler {
    public static final String MODULE_NAME = "gamebase";
    public static final String ACTION_NAME = "getMaintenanceInfo";

    private static final String LOG_TAG = "ContentValues";

    /**
     * Bundle keys shared by writeToParcel and CREATOR; the two local dates go through putLong and
     * getLong, and the rest are strings.
     */
    private static final String PARAM_KEY_MESSAGE = "message";
    private static final String PARAM_KEY_DETAIL_MESSAGE = "detail_message";
    private static final String PARAM_KEY_BEGIN_DATE = "begin_date";
    private static final String PARAM_KEY_END_DATE = "end_date";
    private static final String PARAM_KEY_TIME_ZONE = "time_zone";
    private static final String PARAM_KEY_LOCAL_BEGIN_DATE = "local_begin_date";
    private static final String PARAM_KEY_LOCAL_END_DATE = "local_end_date";
    private static final String PARAM_KEY_PAGE_TYPE_CODE = "page_type_code";

    private final String message;
    private final String detailMessage;
    /**
     * beginDate, endDate, timeZone and pageTypeCode are carried through the parcel but are never
     * passed to the page.
     */
    private final String beginDate;
    private final String endDate;
    private final String timeZone;
    /**
     * Epoch milliseconds; these, not the string dates, decide the text the page shows.
     */
    private final long localBeginDate;
    private final long localEndDate;
    private final String pageTypeCode;

    public MaintenanceInfoScheme(
            final String message,
            final String detailMessage,
            final String beginDate,
            final String endDate,
            final String timeZone,
            final long localBeginDate,
            final long localEndDate,
            final String pageTypeCode) {
        this.message = message;
        this.detailMessage = detailMessage;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.timeZone = timeZone;
        this.localBeginDate = localBeginDate;
        this.localEndDate = localEndDate;
        this.pageTypeCode = pageTypeCode;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String callback = uri.getQueryParameter("callback");

        // Formatting uses the device's default Locale and default time zone, so the same instant
        // reads differently on different devices.
        Locale locale = Locale.getDefault();
        Date tmpLocalBeginDate = new Date(localBeginDate);
        Date tmpLocalEndDate = new Date(localEndDate);
        // Style 2 is DateFormat.MEDIUM, used for the days, and style 1 is DateFormat.LONG, used
        // for the times.
        DateFormat dateFormat = DateFormat.getDateInstance(2, locale);
        DateFormat timeFormat = DateFormat.getTimeInstance(1, locale);
        String dateText = dateFormat.format(tmpLocalBeginDate);
        String beginTime = timeFormat.format(tmpLocalBeginDate);
        String endTime = timeFormat.format(tmpLocalEndDate);
        // This local endDate holds the formatted end day and hides the field of the same name
        // inside this method.
        String endDate = dateFormat.format(tmpLocalEndDate);

        // A missing or malformed callback name returns true with nothing run in the page.
        if (!StringUtil.isJavaScriptName(callback)) {
            Logger.w(LOG_TAG, "Maintenance callback parameter is empty or not a function name.");
            return true;
        }

        // Only the two messages go through escapeJavaScriptString; the four date and time strings
        // come straight from DateFormat. For callback onInfo the result looks like
        // javascript:onInfo("msg", "<day>", "<time>", "<day>", "<time>", "detail").
        String callUrl =  "javascript:" + callback +
                "(" +
                "\"" + StringUtil.escapeJavaScriptString(message) + "\", " +
                "\"" + dateText + "\", " +
                "\"" + beginTime + "\", " +
                "\"" + endDate + "\", " +
                "\"" + endTime + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(detailMessage) + "\"" +
                ")";
        Logger.d(LOG_TAG, "call " + callUrl);


        // API 19 and up use evaluateJavascript; older versions fall back to loadUrl with the same
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(callUrl, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String s) {
                    Logger.e(LOG_TAG, s);
                }
            });

        } else {
            webView.loadUrl(callUrl);
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle();

        bundle.putString(PARAM_KEY_MESSAGE, message);
        bundle.putString(PARAM_KEY_DETAIL_MESSAGE, detailMessage);
        bundle.putString(PARAM_KEY_BEGIN_DATE, beginDate);
        bundle.putString(PARAM_KEY_END_DATE, endDate);
        bundle.putString(PARAM_KEY_TIME_ZONE, timeZone);
        // These are stored as longs to match CREATOR's getLong. getLong returns 0 for a key that
        // is absent, and 0 formats as the start of the epoch.
        bundle.putLong(PARAM_KEY_LOCAL_BEGIN_DATE, localBeginDate);
        bundle.putLong(PARAM_KEY_LOCAL_END_DATE, localEndDate);
        bundle.putString(PARAM_KEY_PAGE_TYPE_CODE, pageTypeCode);

        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<MaintenanceInfoScheme> CREATOR = new Parcelable.Creator<MaintenanceInfoScheme>() {
        @Override
        public MaintenanceInfoScheme createFromParcel(final Parcel parcel) {
            // Rebuilds a handler from the single Bundle written by writeToParcel, in constructor
            // parameter order.
            Bundle bundle = parcel.readBundle(MaintenanceInfoScheme.class.getClassLoader());

            return new MaintenanceInfoScheme(
                    bundle.getString(PARAM_KEY_MESSAGE),
                    bundle.getString(PARAM_KEY_DETAIL_MESSAGE),
                    bundle.getString(PARAM_KEY_BEGIN_DATE),
                    bundle.getString(PARAM_KEY_END_DATE),
                    bundle.getString(PARAM_KEY_TIME_ZONE),
                    bundle.getLong(PARAM_KEY_LOCAL_BEGIN_DATE),
                    bundle.getLong(PARAM_KEY_LOCAL_END_DATE),
                    bundle.getString(PARAM_KEY_PAGE_TYPE_CODE));
        }

        @Override
        public MaintenanceInfoScheme[] newArray(final int i) {
            return new MaintenanceInfoScheme[i];
        }
    };
}

/*
 * Answers a page's request for ban details by calling a JavaScript function the page names in its
 * URL, passing it twelve escaped strings held by this handler. The web layer calls
 * shouldHandleCustomScheme with the intercepted URL. The handler reads the callback query
 * parameter, builds a javascript: call and runs it in the same WebView. The values are fixed at
 * construction and move between components as a Parcelable. writeToParcel packs them into one
 * Bundle and CREATOR rebuilds a handler from it, so both sides must use the same keys.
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

public class BanInfoScheme implements WebActionHandler {
    public static final String MODULE_NAME = "gamebase";
    public static final String ACTION_NAME = "getBanInfo";

    private static final String LOG_TAG = "ContentValues";

    /**
     * Bundle keys shared by writeToParcel and CREATOR; renaming a key on only one side makes that
     * value come back as null after parceling.
     */
    private static final String PARAM_KEY_TITLE = "title";
    private static final String PARAM_KEY_DESCRIPTION = "description";
    private static final String PARAM_KEY_USER_ID_LABEL = "user_id_label";
    private static final String PARAM_KEY_USER_ID = "user_id";
    private static final String PARAM_KEY_REASON_LABEL = "reason_label";
    private static final String PARAM_KEY_REASON = "reason";
    private static final String PARAM_KEY_DATE_LABEL = "date_label";
    private static final String PARAM_KEY_DATE = "date";
    private static final String PARAM_KEY_DETAIL = "detail";
    private static final String PARAM_KEY_CS_URL_REPLACE_TEXT = "cs_url_replace_text";
    private static final String PARAM_KEY_CS_URL = "cs_url";
    private static final String PARAM_KEY_CS_EMAIL = "cs_email";

    private final String title;
    private final String description;
    private final String userIdLabel;
    private final String userId;
    private final String reasonLabel;
    private final String reason;
    private final String dateLabel;
    private final String date;
    private final String detail;
    private final String csUrlReplaceText;
    private final String csUrl;
    private final String csEmail;

    /**
     * The parameter order here is also the argument order of the JavaScript call and of the
     * CREATOR reads; swapping two values in any one of the three places moves them into the wrong
     * slot without any error.
     */
    public BanInfoScheme(
            final String title,
            final String description,
            final String userIDLabel,
            final String userID,
            final String reasonLabel,
            final String reason,
            final String dateLabel,
            final String date,
            final String detail,
            final String csUrlReplaceText,
            final String csUrl,
            final String csEmail) {
        this.title = title;
        this.description = description;
        this.userIdLabel = userIDLabel;
        this.userId = userID;
        this.reasonLabel = reasonLabel;
        this.reason = reason;
        this.dateLabel = dateLabel;
        this.date = date;
        this.detail = detail;
        this.csUrlReplaceText = csUrlReplaceText;
        this.csUrl = csUrl;
        this.csEmail = csEmail;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        // Only the callback query parameter is read; the rest of the URL is ignored.
        String callback = uri.getQueryParameter("callback");
        // A missing or malformed function name still returns true, so the URL counts as handled
        // and nothing runs in the page.
        if (!StringUtil.isJavaScriptName(callback)) {
            Logger.w(LOG_TAG, "BanInfo callback parameter is empty or not a function name.");
            return true;
        }

        // Each value is escaped and wrapped in double quotes. For callback show and title Ban, the
        // string starts javascript:show("Ban", and ends with the escaped email and a closing
        // parenthesis, twelve arguments in all.
        String callUrl = "javascript:" + callback +
                "(" +
                "\"" + StringUtil.escapeJavaScriptString(title) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(description) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(userIdLabel) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(userId) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(reasonLabel) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(reason) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(dateLabel) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(date) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(detail) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(csUrlReplaceText) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(csUrl) + "\", " +
                "\"" + StringUtil.escapeJavaScriptString(csEmail) + "\"" +
                ")";

        Logger.d(LOG_TAG, "call " + callUrl);

        // evaluateJavascript exists from API 19 (KITKAT); earlier versions run the same
        // javascript: URL through loadUrl, which gives no result back.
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
        // All twelve fields, null or not, go into one Bundle, so the parcel holds a single entry
        // that CREATOR reads back whole.
        Bundle bundle = new Bundle();

        bundle.putString(PARAM_KEY_TITLE, title);
        bundle.putString(PARAM_KEY_DESCRIPTION, description);
        bundle.putString(PARAM_KEY_USER_ID_LABEL, userIdLabel);
        bundle.putString(PARAM_KEY_USER_ID, userId);
        bundle.putString(PARAM_KEY_REASON_LABEL, reasonLabel);
        bundle.putString(PARAM_KEY_REASON, reason);
        bundle.putString(PARAM_KEY_DATE_LABEL, dateLabel);
        bundle.putString(PARAM_KEY_DATE, date);
        bundle.putString(PARAM_KEY_DETAIL, detail);
        bundle.putString(PARAM_KEY_CS_URL_REPLACE_TEXT, csUrlReplaceText);
        bundle.putString(PARAM_KEY_CS_URL, csUrl);
        bundle.putString(PARAM_KEY_CS_EMAIL, csEmail);

        parcel.writeBundle(bundle);
    }

    public static Parcelable.Creator<BanInfoScheme> CREATOR = new Parcelable.Creator<BanInfoScheme>() {
        @Override
        public BanInfoScheme createFromParcel(final Parcel parcel) {
            // Reads the single Bundle written by writeToParcel, using this class's loader; a key
            // that is absent yields null for that field.
            Bundle bundle = parcel.readBundle(BanInfoScheme.class.getClassLoader());

            return new BanInfoScheme(
                    bundle.getString(PARAM_KEY_TITLE),
                    bundle.getString(PARAM_KEY_DESCRIPTION),
                    bundle.getString(PARAM_KEY_USER_ID_LABEL),
                    bundle.getString(PARAM_KEY_USER_ID),
                    bundle.getString(PARAM_KEY_REASON_LABEL),
                    bundle.getString(PARAM_KEY_REASON),
                    bundle.getString(PARAM_KEY_DATE_LABEL),
                    bundle.getString(PARAM_KEY_DATE),
                    bundle.getString(PARAM_KEY_DETAIL),
                    bundle.getString(PARAM_KEY_CS_URL_REPLACE_TEXT),
                    bundle.getString(PARAM_KEY_CS_URL),
                    bundle.getString(PARAM_KEY_CS_EMAIL));
        }

        @Override
        public BanInfoScheme[] newArray(final int i) {
            return new BanInfoScheme[i];
        }
    };
}

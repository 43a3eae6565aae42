/*
 * Carries WebViewActivity's configuration as Intent extras stored under the KEY_ constants.
 * Callers build an intent with the setters and launch it. WebViewActivity wraps its launching
 * intent with the copy constructor and reads the values back through the getters. Getters that
 * take a default return it when the extra is absent; the others use fixed defaults or return null.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.web.WebActionHandler;

public class WebViewIntent extends Intent {

    /**
     * A value must be read with a getter of the same type it was stored with, since getIntExtra
     * and the like return the default when the stored type differs.
     */
    public static final String KEY_LAYOUT_RESOURCE_ID = "layout_resource_id";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE_TEXT = "title_text";
    public static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    public static final String KEY_NAVIGATION_BAR_COLOR = "navigation_bar_color";
    public static final String KEY_NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    public static final String KEY_NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";
    public static final String KEY_BACK_BUTTON_VISIBLE = "back_button_visible";
    public static final String KEY_BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
    public static final String KEY_CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";

    public static final String KEY_IS_GAMEBASE_DEBUG_MODE = "isGamebaseDebugMode";
    public static final String KEY_HTML_STRING = "html_string";
    public static final String KEY_PAGE_TYPE_CODE = "page_type_code";

    /**
     * Used when no page type is set; WebViewActivity loads the URL for this code.
     */
    public static final String DEFAULT_PAGE_TYPE = "DEFAULT";

    /**
     * When absent, the calc rule reads as 0, the ratios as 1.0 and the dp sizes as -1.
     */
    public static final String KEY_POPUP_CALC_RULE = "popupCalcRule";
    public static final String KEY_POPUP_WIDTH_RATIO = "popupWidthRatio";
    public static final String KEY_POPUP_HEIGHT_RATIO = "popupHeightRatio";
    public static final String KEY_POPUP_WIDTH_DP = "popupWidthDp";
    public static final String KEY_POPUP_HEIGHT_DP = "popupHeightDp";

    /**
     * The handler travels as a Parcelable extra under this key.
     */
    @Deprecated
    public static final String KEY_WEB_PROTOCOLS = "web_protocols";

    public WebViewIntent() {
        super();
    }

    public WebViewIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    /**
     * Copies the action, data and extras, so the getters work on any received Intent.
     */
    public WebViewIntent(Intent o) {
        super(o);
    }

    public int getLayoutResourceId(int defaultResource) {
        return getIntExtra(KEY_LAYOUT_RESOURCE_ID, defaultResource);
    }

    public String getUrl() {
        return getStringExtra(KEY_URL);
    }

    public String getTitleText() {
        return getStringExtra(KEY_TITLE_TEXT);
    }

    public int getScreenOrientation(int defaultValue) {
        return getIntExtra(KEY_SCREEN_ORIENTATION, defaultValue);
    }

    /**
     * Reads true when the extra is absent.
     */
    public boolean isNavigationBarVisible() {
        return getBooleanExtra(KEY_NAVIGATION_BAR_VISIBLE, true);
    }

    public int getNavigationBarColor(int defaultValue) {
        return getIntExtra(KEY_NAVIGATION_BAR_COLOR, defaultValue);
    }

    public int getNavigationBarHeight(int defaultValue) {
        return getIntExtra(KEY_NAVIGATION_BAR_HEIGHT, defaultValue);
    }

    public boolean isBackButtonVisible(boolean defaultValue) {
        return getBooleanExtra(KEY_BACK_BUTTON_VISIBLE, defaultValue);
    }

    public int getBackButtonImageResource(int defaultValue) {
        return getIntExtra(KEY_BACK_BUTTON_IMAGE_RESOURCE, defaultValue);
    }

    public int getCloseButtonImageResource(int defaultValue) {
        return getIntExtra(KEY_CLOSE_BUTTON_IMAGE_RESOURCE, defaultValue);
    }

    public int getPopupCalcRule() {
        return getIntExtra(KEY_POPUP_CALC_RULE, 0);
    }

    public float getPopupWidthRatio() {
        return getFloatExtra(KEY_POPUP_WIDTH_RATIO, 1.0f);
    }

    public float getPopupHeightRatio() {
        return getFloatExtra(KEY_POPUP_HEIGHT_RATIO, 1.0f);
    }

    public int getPopupWidthDp() {
        return getIntExtra(KEY_POPUP_WIDTH_DP, -1);
    }

    public int getPopupHeightDp() {
        return getIntExtra(KEY_POPUP_HEIGHT_DP, -1);
    }

    /**
     * Reads false when absent, which keeps WebView debugging off unless a caller enables it.
     */
    public boolean isGamebaseDebugMode() {
        return getBooleanExtra(KEY_IS_GAMEBASE_DEBUG_MODE, false);
    }

    public String getHtmlString() {
        return getStringExtra(KEY_HTML_STRING);
    }

    /**
     * Never returns null: a missing value, or one stored as null, reads as DEFAULT_PAGE_TYPE.
     */
    public String getPageTypeCode() {
        String pageTypeCode = getStringExtra(KEY_PAGE_TYPE_CODE);

        if(pageTypeCode == null) {
            pageTypeCode = DEFAULT_PAGE_TYPE;
        }

        return pageTypeCode;
    }

    @Deprecated
    public WebActionHandler getWebProtocol() {
        // getParcelableExtra is generic, so WebActionHandler has to be Parcelable. It returns null
        // when the extra is absent, and then handleCustomScheme returns false.
        return getParcelableExtra(KEY_WEB_PROTOCOLS);
    }

    public void setLayoutResourceId(int defaultResource) {
        putExtra(KEY_LAYOUT_RESOURCE_ID, defaultResource);
    }

    public void setUrl(String url) {
        putExtra(KEY_URL, url);
    }

    public void setTitleText(String string) {
        putExtra(KEY_TITLE_TEXT, string);
    }

    /**
     * WebViewActivity acts only on codes 1, 4, 8, 12 and 13.
     */
    public void setScreenOrientation(int defaultValue) {
        putExtra(KEY_SCREEN_ORIENTATION, defaultValue);
    }

    public void setNavigationBarVisible(boolean defaultValue) {
        putExtra(KEY_NAVIGATION_BAR_VISIBLE, defaultValue);
    }

    /**
     * An ARGB colour int; WebViewActivity treats -1 as unset.
     */
    public void setNavigationBarColor(int defaultValue) {
        putExtra(KEY_NAVIGATION_BAR_COLOR, defaultValue);
    }

    /**
     * In dp, converted to px by WebViewActivity; -1 is treated as unset.
     */
    public void setNavigationBarHeight(int defaultValue) {
        putExtra(KEY_NAVIGATION_BAR_HEIGHT, defaultValue);
    }

    public void setBackButtonVisible(boolean defaultValue) {
        putExtra(KEY_BACK_BUTTON_VISIBLE, defaultValue);
    }

    /**
     * A drawable resource id; 0 keeps the layout's own image.
     */
    public void setBackButtonImageResource(int defaultValue) {
        putExtra(KEY_BACK_BUTTON_IMAGE_RESOURCE, defaultValue);
    }

    public void setCloseButtonImageResource(int defaultValue) {
        putExtra(KEY_CLOSE_BUTTON_IMAGE_RESOURCE, defaultValue);
    }

    public void setGamebaseDebugMode(boolean isDebugMode) {
        putExtra(KEY_IS_GAMEBASE_DEBUG_MODE, isDebugMode);
    }

    /**
     * Used only when the page type code is "DEFAULT_HTML"; the URL is then ignored.
     */
    public void setHtmlString(String htmlString) {
        putExtra(KEY_HTML_STRING, htmlString);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(KEY_PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setPopupCalcRule(int popupCalcRule) {
        putExtra(KEY_POPUP_CALC_RULE, popupCalcRule);
    }

    public void setPopupWidthRatio(float popupWidthRatio) {
        putExtra(KEY_POPUP_WIDTH_RATIO, popupWidthRatio);
    }

    public void setPopupHeightRatio(float popupHeightRatio) {
        putExtra(KEY_POPUP_HEIGHT_RATIO, popupHeightRatio);
    }

    public void setPopupWidthDp(int popupWidthDp) {
        putExtra(KEY_POPUP_WIDTH_DP, popupWidthDp);
    }

    public void setPopupHeightDp(int popupHeightDp) {
        putExtra(KEY_POPUP_HEIGHT_DP, popupHeightDp);
    }

    @Deprecated
    public void setWebProtocol(WebActionHandler webProtocol) {
        // Stored as a Parcelable, so the handler must survive parcelling across the activity
        // launch.
        putExtra(KEY_WEB_PROTOCOLS, webProtocol);
    }
}

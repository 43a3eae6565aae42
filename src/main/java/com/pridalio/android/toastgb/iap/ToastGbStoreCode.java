package com.pridalio.android.toastgb.iap;

/**
 * Store codes. Gamebase reads these fields by name.
 */
public final class ToastGbStoreCode {
    public static final String GOOGLE_PLAY_STORE = "GG";
    public static final String ONESTORE = "ONESTORE";

    private ToastGbStoreCode() {
    }
}

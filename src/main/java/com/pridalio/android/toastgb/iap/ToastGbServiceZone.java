package com.pridalio.android.toastgb.iap;

/**
 * The order counts: ToastIapModule maps by ordinal.
 */
public enum ToastGbServiceZone {
    ALPHA,
    BETA,
    REAL
}

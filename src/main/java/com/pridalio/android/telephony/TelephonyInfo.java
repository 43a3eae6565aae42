/*
 * Static, uncached lookups of device, SIM and network details from Android's TelephonyManager.
 * Each public getter fetches the service through getTelephonyManager and returns null when no
 * manager comes back; otherwise it passes the platform value straight through. Some values, such
 * as the device id and SIM serial number, need the phone-state permission on Android.
 */
package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyInfo {

    private TelephonyInfo() {
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm == null ? null : tm.getDeviceId();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm == null ? null : tm.getNetworkCountryIso();
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // The platform gives the operator as MCC digits followed by MNC digits.
        return tm == null ? null : tm.getNetworkOperator();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        // The platform gives an ISO country code, and can give an empty string when no SIM is
        // present.
        return tm == null ? null : tm.getSimCountryIso();
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm == null ? null : tm.getSimOperator();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm == null ? null : tm.getSimOperatorName();
    }

    public static String getSimSerialNumber(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return tm == null ? null : tm.getSimSerialNumber();
    }


    private static TelephonyManager getTelephonyManager(Context context) {
        // getSystemService may return null; every getter above checks for that before use.
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

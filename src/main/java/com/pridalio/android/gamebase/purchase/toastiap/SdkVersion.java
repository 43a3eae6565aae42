/*
 * Holds the SDK version string of this package as a single constant.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

public class SdkVersion {

    public static final String SDK_VERSION = "2.27.0";
}

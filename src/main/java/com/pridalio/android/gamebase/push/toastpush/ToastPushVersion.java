/*
 * Holds the version string of this push module as a constant.
 */
package com.pridalio.android.gamebase.push.toastpush;

public class ToastPushVersion {

    public static final String VERSION_NAME = "2.27.0";

}

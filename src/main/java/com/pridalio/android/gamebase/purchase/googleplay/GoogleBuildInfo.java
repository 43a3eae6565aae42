/*
 * Fixed build constants for this package: debug flag, build type, SDK version string and package
 * name.
 */
package com.pridalio.android.gamebase.purchase.googleplay;

public final class GoogleBuildInfo {

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String SDK_VERSION = "2.27.0";

    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.purchase.gg";
}

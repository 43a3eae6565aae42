/*
 * Compile-time constants for the FCM push module: SDK version string, debug off, release build
 * type and library package name.
 */
package com.pridalio.android.gamebase.push.fcm;

public final class GamebasePushFcmBuildConfig {
  public static final String SDK_VERSION = "2.27.0";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.push.fcm";
  public static final String BUILD_TYPE = "release";
}

/*
 * Compile-time constants for the push library: debug off, release build type, library package name
 * and version string.
 */
package com.pridalio.android.gamebase.push;

public final class GamebasePushBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.gamebase.push";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.27.0";
}

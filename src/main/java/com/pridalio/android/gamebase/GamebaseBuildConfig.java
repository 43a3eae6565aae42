/*
 * Compile-time constants for this build; DEBUG_MODE being false makes DebugModeManager start with
 * debug mode off.
 */
package com.pridalio.android.gamebase;

public final class GamebaseBuildConfig {
    public static final boolean DEBUG_MODE = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.27.0";
    public static final String REVISION = "v1.3.2";
}

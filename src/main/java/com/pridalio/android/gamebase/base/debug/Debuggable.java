/*
 * Implemented by parts that are told when debug mode is switched.
 */
package com.pridalio.android.gamebase.base.debug;

public interface Debuggable {
    void onDebugModeChanged(boolean debugMode);
}

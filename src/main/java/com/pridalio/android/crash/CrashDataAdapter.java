package com.pridalio.android.crash;

import java.util.Map;

/**
 * Gives the fields that the app adds to a crash report when the crash happens.
 */
public interface CrashDataAdapter {
    Map<String, Object> getUserFields();
}

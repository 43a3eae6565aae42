/*
 * Returns the ID of the default time zone, read at each call.
 */
package com.pridalio.android.util;

import java.util.TimeZone;

public class TimeZoneUtil {

    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}

/*
 * Reads the device model name from Build.MODEL.
 */
package com.pridalio.android.device;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}

/*
 * Static helpers for the push code: the UTF-8 byte length of a string, the SDK version, the app's
 * display label, and whether any screen is on. Each one logs its result at verbose level.
 */
package com.pridalio.android.gamebase.base.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.pridalio.android.gamebase.base.DeviceInfo;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;

public class PushUtil {
    /**
     * Null input gives 0. Otherwise it counts bytes, not characters; for example, "é" counts 2.
     */
    public static int getUtf8ByteLength(String utf8Content) {
        int utf8length = 0;
        if (utf8Content != null) {
            try {
                utf8length = utf8Content.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                Logger.e("PushUtil", e.toString(), e);
            }
        }

        Logger.v("PushUtil", "getByteOfUTF8Text() returns : " + utf8length);

        return utf8length;
    }

    public static String getSdkVersion() {
        return DeviceInfo.getSdkVersion();
    }

    /**
     * Returns the empty string if the package lookup throws, so callers get a name that is never
     * null.
     */
    public static String getAppName(Context context) {
        Logger.v("PushUtil", "getAppName()");

        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            Logger.e("PushUtil", e.toString(), e);
        }

        Logger.v("PushUtil", "getAppName() returns : " + appName);

        return appName;
    }

    /**
     * From API 20, any display whose state is not STATE_OFF counts as on, including doze states.
     * Earlier versions ask PowerManager.isScreenOn. A device that reports no displays gives false.
     */
    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= 20) { // Build.VERSION_CODES.KITKAT_WATCH
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                    break;
                }
            }

            // These strings only label the log line.
            String trueValue = "STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND";
            String falseValue = "STATE_OFF";
            Logger.v("PushUtil", "isScreenOn() returns : " + ((isScreenOn == true) ? trueValue : falseValue));
        } else {
            isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
            Logger.v("PushUtil", "isScreenOn() returns : " + isScreenOn);
        }

        return isScreenOn;
    }
}

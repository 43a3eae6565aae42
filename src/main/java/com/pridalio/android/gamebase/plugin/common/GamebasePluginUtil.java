/*
 * Shared string and error-reply helpers for the plugin classes: prefixes and domains built here
 * label log lines and GamebaseException errors, and makeErrorMessage packs an error into a
 * NativeMessage reply.
 */
package com.pridalio.android.gamebase.plugin.common;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebasePluginUtil {
    public static String tag = "Unity";

    public static String makePrefix(String name) {
        return String.format("%s[%s]", "[Plugin]", name);
    }

    public static String makeMessage(String prefix, String message) {
        return String.format("%s %s", prefix, message);
    }

    public static String makeDomain(String name) {
        return String.format("%s%s", "com.pridalio.gamebase.androidplugin.", name);
    }

    /**
     * Wraps oe with domain and errorCode through GamebaseError.newError and returns a reply whose
     * last two fields are null.
     */
    public static NativeMessage makeErrorMessage(String scheme, int handle, int errorCode, String domain, Exception oe) {
        GamebaseException exception = GamebaseError.newError(domain, errorCode, oe);

        return new NativeMessage(scheme, handle, exception, null, null);
    }
}

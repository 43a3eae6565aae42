/*
 * Sends at most one usage log per SDK id per process, and only when the app's version differs from
 * the one recorded for that id. shouldLog compares and records the versions once per id and caches
 * the result in loggedSdks. audit then sends the log through AuditLogger and resets the cached
 * flag to false, so repeat calls stay silent. All steps run under the class monitor.
 */
package com.pridalio.android.ttba;

import android.content.Context;

import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.logger.LogLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class SdkUsageAudit {
    private static final String SDK_AUDIT_CATEGORY = "sdk-audit";
    private static final String LOG_MESSAGE = "TOAST SDK usage log.";

    private static final Map<String, Boolean> loggedSdks = new HashMap<>();

    /**
     * Because this method is synchronized on the class, the check, send and mark happen as one
     * step, so two threads cannot both send for the same id.
     */
    public static synchronized void audit(Context context, @SdkId String sdkId) {
        if (!shouldLog(context, sdkId)) {
            return;
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("sdkFunction", sdkId);
        sendLog(context, properties);

        // Storing false rather than removing the key keeps shouldLog from comparing versions
        // again, so later calls in this process return early.
        markLogged(sdkId, false);
    }

    private static void sendLog(Context context, Map<String, Object> properties) {
        synchronized (SdkUsageAudit.class) {
            AuditLogger.getInstance(context).log(SDK_AUDIT_CATEGORY, LogLevel.INFO, LOG_MESSAGE, properties);
        }
    }

    private static synchronized void markLogged(String sdkId, boolean needsRefresh) {
        loggedSdks.put(sdkId, needsRefresh);
    }

    // Logs only when the app version differs from the one stored for this SDK
    private static boolean shouldLog(Context context, String sdkId) {
        synchronized (SdkUsageAudit.class) {
            // Only the first call per id in a process reads and rewrites the stored versions. For
            // example, stored code 0 (nothing saved) against a current code of 5 gives true; the
            // store then holds 5, so the next process start gives false.
            if (!loggedSdks.containsKey(sdkId)) {
                int appVersionCode = ApplicationInfo.getVersionCode(context);

                String appVersionName = ApplicationInfo.getVersionName(context);
                if (appVersionName == null) {
                    appVersionName = "unknown";
                }

                AuditVersionStore store = new AuditVersionStore(context);
                // A null stored name makes equalsIgnoreCase return false, so a missing record
                // counts as a version change.
                boolean needsRefresh = appVersionCode != store.getVersionCode(sdkId)
                        || !appVersionName.equalsIgnoreCase(store.getVersionName(sdkId));

                store.setVersionCode(sdkId, appVersionCode);
                store.setVersionName(sdkId, appVersionName);

                loggedSdks.put(sdkId, needsRefresh);
            }

            Boolean needsRefresh = loggedSdks.get(sdkId);
            return needsRefresh != null ? needsRefresh : false;
        }
    }

    /**
     * SOURCE retention means this annotation only marks which string constants are expected; it is
     * not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SdkId {
        String NBI = "nbi";

        String LC = "l&c";

        String CRASH_REPORTER_NDK = "crash-reporter-ndk";

        String IAP_GOOGLE = "iap-google";
        String IAP_ONESTORE = "iap-onestore";
        String IAP_ONESTORE_V16 = "iap-onestore-v16";
        String IAP_GALAXY = "iap-galaxy";

        String PUSH_FCM = "push-fcm";
    }
}

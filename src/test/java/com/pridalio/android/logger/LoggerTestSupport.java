package com.pridalio.android.logger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.android.ToastSdk;
import com.pridalio.stubs.LogCollectorServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the log collector stand-in once for the whole test run (the SDK's loggers are made once
 * per process), points this test's app at it, and starts the SDK and ToastLogger as a game would.
 * ToastLogger's app key has the duplicate filter on.
 */
public final class LoggerTestSupport {

    public static final String APP_KEY = "game-app-key";
    /** What reached the uncaught-exception handler that was there before ToastLogger. */
    public static final List<Throwable> previousHandlerCrashes = new CopyOnWriteArrayList<>();

    private static LogCollectorServer collector;

    private LoggerTestSupport() {
    }

    public static synchronized LogCollectorServer start() throws Exception {
        if (collector == null) {
            collector = new LogCollectorServer(0);
            collector.addApp(APP_KEY, filters("DEBUG", false, new JSONArray(), false, true, 60000));
        }
        Application app = RuntimeEnvironment.getApplication();
        metaData(app).putString("com.pridalio.logger.collector.url", collector.getUrl());
        ToastSdk.initialize(app);
        if (!ToastLogger.isInitialized()) {
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previousHandlerCrashes.add(throwable));
            ToastLogger.initialize(ToastLoggerConfiguration.newBuilder(APP_KEY).build());
        }
        return collector;
    }

    /** The app's meta-data, where the SDKs read their servers' URLs; made first if the app has none. */
    public static Bundle metaData(Application app) {
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(final Condition condition) {
        for (int i = 0; i < 1000 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.holds();
    }

    public interface Condition {
        boolean holds();
    }

    public static JSONObject filters(String level, boolean levelOn, JSONArray types, boolean typesOn,
                                     boolean duplicateOn, long window) throws Exception {
        return new JSONObject()
                .put("logLevelFilter", new JSONObject().put("enable", levelOn).put("logLevel", level))
                .put("logTypeFilter", new JSONObject().put("enable", typesOn).put("logType", types))
                .put("logDuplicateFilter", new JSONObject().put("enable", duplicateOn).put("expiredTime", window));
    }
}

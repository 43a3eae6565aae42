package com.pridalio.android.push;

import static com.pridalio.android.logger.LoggerTestSupport.metaData;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.stubs.push.PushApiServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the push API stand-in on 127.0.0.1, points the app's meta-data at it and initializes
 * ToastPush with no stored token or tenant; waits for callbacks on the main looper.
 */
public final class PushTestSupport {
    public static final String APP_KEY = "test-app-key";

    private PushTestSupport() {
    }

    public static PushApiServer start(Application app) throws Exception {
        // The SDK's logs (the audit logs of failed calls too) go to the log collector stand-in.
        LoggerTestSupport.start();
        PushApiServer server = new PushApiServer();
        server.start(0);
        metaData(app).putString("com.pridalio.push.api.url", server.getUrl());
        // The preferences keep the first application they met (and its agreement); each test has its own.
        ReflectionHelpers.setStaticField(PushPreferences.class, "instance", null);
        PushPreferences.getPreferences(app).putToken(app, "FCM", null);
        ToastPush.initialize(ToastPushConfiguration.newBuilder(app, APP_KEY)
                .setCountry("KR").setLanguage("ko").build());
        ToastPush.setTenant(null);
        // With no stored token this answers at once, and forgets a registration of an earlier test.
        ToastPush.unregisterToken(app, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(PushResult result, String token) {
            }
        });
        return server;
    }

    /** Makes the SDK's notification manager, which keeps the first application it met, start again. */
    public static void resetNotificationManager() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.pridalio.android.push.notification.ToastNotificationManager"),
                "instance", null);
    }

    /** Gives the app a launcher activity, GameActivity, as a game has. */
    public static void addLauncherActivity(Application app) throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName game = new ComponentName(app.getPackageName(), "GameActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    /**
     * Runs the main looper until the value is set, for at most ten seconds.
     */
    public static <T> T await(AtomicReference<T> value) {
        LoggerTestSupport.await(() -> value.get() != null);
        return value.get();
    }
}

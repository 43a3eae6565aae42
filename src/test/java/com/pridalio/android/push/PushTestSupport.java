package com.pridalio.android.push;

import static com.pridalio.android.logger.LoggerTestSupport.metaData;

import android.app.Application;

import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.stubs.push.PushApiServer;

import java.lang.reflect.Field;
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
        Field preferences = PushPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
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

    /**
     * Runs the main looper until the value is set, for at most ten seconds.
     */
    public static <T> T await(AtomicReference<T> value) {
        LoggerTestSupport.await(() -> value.get() != null);
        return value.get();
    }
}

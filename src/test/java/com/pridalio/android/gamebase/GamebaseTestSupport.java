package com.pridalio.android.gamebase;

import static com.pridalio.android.logger.LoggerTestSupport.await;
import static com.pridalio.android.logger.LoggerTestSupport.metaData;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.logger.LoggerTestSupport.Condition;
import com.pridalio.stubs.LogCollectorServer;
import com.pridalio.stubs.gamebase.GamebaseServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the game platform stand-in once per JVM, points the app at it, and initializes Gamebase
 * the way a game does: once, and again only when a test left it initialized with another app or
 * not at all. Statics survive between tests, so a test that changes the server's state or
 * Gamebase's should put it back.
 */
public final class GamebaseTestSupport {
    public static final String APP_ID = "test-app";
    public static final String APP_VERSION = "1.0.0";

    private static GamebaseServer server;
    private static LogCollectorServer logCollector;

    private GamebaseTestSupport() {
    }

    /**
     * The running stand-in; the current app's meta-data points at it, and the app has started the
     * way a process does (Robolectric creates no manifest provider by itself), its localized
     * strings loaded.
     */
    public static synchronized GamebaseServer server() throws IOException {
        if (server == null) {
            server = new GamebaseServer();
            server.start();
            server.app(APP_ID);
            logCollector = new LogCollectorServer(0);
        }
        Application app = RuntimeEnvironment.getApplication();
        metaData(app).putString(GamebaseSystemInfo.SERVER_URL_KEY, server.getUrl());
        // The SDK's own reports and logs go to the log collector stand-in.
        metaData(app).putString("com.pridalio.logger.collector.url", logCollector.getUrl());
        // Each test has a new Application, as a new process would: the SDK starts with it.
        if (GamebaseCore.getInstance().getAppContext() != app) {
            ReflectionHelpers.setField(GamebaseCore.getInstance(), "appContext", null);
            Robolectric.setupContentProvider(GamebaseInitProvider.class);
            await(new Condition() {
                @Override
                public boolean holds() {
                    return GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                            .getLocalizedStringContainer().hasLanguage("en");
                }
            });
        }
        return server;
    }

    /** The log collector stand-in that the app's logs go to (started with the server). */
    public static LogCollectorServer logCollector() throws IOException {
        server();
        return logCollector;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static GamebaseConfiguration.Builder configuration(final String appId) {
        return GamebaseConfiguration.newBuilder(appId, APP_VERSION, "GG").enablePopup(true);
    }

    /** Gamebase initialized with APP_ID; returns the launching info it was initialized with. */
    public static LaunchingInfo initialize() throws IOException {
        server();
        if (!Gamebase.isInitialized() || !APP_ID.equals(GamebaseSystemInfo.getInstance().getAppId())) {
            initialize(configuration(APP_ID).build());
        }
        return Gamebase.Launching.getLaunchingInformations();
    }

    /** Gamebase initialized again with the configuration: its modules read launching as it is now. */
    public static LaunchingInfo initialize(final GamebaseConfiguration configuration) throws IOException {
        server();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity(), configuration, result);
        if (result.await().error != null) {
            throw new IllegalStateException(result.error);
        }
        return result.data;
    }

    /** Logs in as the device's guest, or logs out (loggedIn false), unless already so. */
    public static void login(final Activity activity, final boolean loggedIn) {
        if (loggedIn && Gamebase.getUserID() == null) {
            Result<AuthToken> login = new Result<>();
            Gamebase.login(activity, "guest", login);
            if (login.await().error != null) {
                throw new IllegalStateException(login.error);
            }
        } else if (!loggedIn && Gamebase.getUserID() != null) {
            Result<Void> logout = new Result<>();
            Gamebase.logout(activity, logout);
            logout.await();
        }
    }

    /** Logs out, which must succeed. */
    public static void logout(final Activity activity) {
        Result<Void> logout = new Result<>();
        Gamebase.logout(activity, logout);
        assertNull(logout.await().error);
    }

    /** Runs the body with GamebaseCore's field of that name null, as before it is set, and puts the field back after. */
    public static void withoutCoreField(final String name, final Runnable body) {
        Object kept = ReflectionHelpers.getField(GamebaseCore.getInstance(), name);
        ReflectionHelpers.setField(GamebaseCore.getInstance(), name, null);
        try {
            body.run();
        } finally {
            ReflectionHelpers.setField(GamebaseCore.getInstance(), name, kept);
        }
    }

    /** What the game's observers, server-push events and event handlers hear, in order. */
    public static final class Heard implements Observer, ServerPushEvent, GamebaseEventHandler {
        private final List<Object> heard = new CopyOnWriteArrayList<>();

        @Override
        public void onUpdate(final ObserverData observerData) {
            heard.add(observerData);
        }

        @Override
        public void onReceive(final ServerPushEventMessage message) {
            heard.add(message);
        }

        @Override
        public void onReceive(final GamebaseEventMessage message) {
            heard.add(message);
        }

        /** The next thing heard, waited for (see LoggerTestSupport.await); null if none came. */
        @SuppressWarnings("unchecked")
        public <T> T next() {
            await(() -> !heard.isEmpty());
            return heard.isEmpty() ? null : (T) heard.remove(0);
        }
    }

    /** The answer to one call: its data and error, once done, and how many answers came. */
    public static final class Result<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        public volatile T data;
        public volatile GamebaseException error;
        public volatile boolean done;
        public final AtomicInteger calls = new AtomicInteger();

        @Override
        public void onCallback(final T data, final GamebaseException error) {
            this.data = data;
            this.error = error;
            this.done = true;
            calls.incrementAndGet();
        }

        @Override
        public void onCallback(final GamebaseException error) {
            onCallback(null, error);
        }

        /** Waits for the answer (see LoggerTestSupport.await). */
        public Result<T> await() {
            if (!LoggerTestSupport.await(new Condition() {
                @Override
                public boolean holds() {
                    return done;
                }
            })) {
                throw new AssertionError("no answer within ten seconds");
            }
            return this;
        }
    }
}

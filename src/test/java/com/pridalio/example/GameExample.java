/*
 * Runs a game's start-up chain in one test: the activity's onCreate initializes Gamebase, the
 * initialize callback logs in as guest, and the login callback sends a terms query the way the
 * engine's bridge does. Each step starts only from the success callback of the one before; a
 * failure prints the exception, sets done and ends the chain. run() starts a local platform server
 * and a log collector, points the SDK at them through manifest meta-data, creates the init
 * provider, then pumps the main looper until the chain fails or the engine has received a message.
 */
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.unity.communicator.UnityMessageReceiver;
import com.pridalio.stubs.LogCollectorServer;
import com.pridalio.stubs.gamebase.GamebaseServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a game's Activity that initializes Gamebase and prints the launching
 * information, logs in as a guest, then asks for the terms as a game engine does, run under
 * Robolectric against the game platform server stand-in (mvn -B test -Dtest=GameExample).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static class GameActivity extends Activity {
        /**
         * Written from callbacks and read by the test's polling loop, hence volatile; only a
         * failure sets it, while success ends with a message to the engine.
         */
        volatile boolean done;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GamebaseConfiguration configuration =
                    GamebaseConfiguration.newBuilder("example-app", "1.0.0", "GG").enablePopup(true).build();
            // Login is attempted only from this callback, so it never runs before initialization
            // has succeeded.
            Gamebase.initialize(this, configuration, new GamebaseDataCallback<LaunchingInfo>() {
                @Override
                public void onCallback(LaunchingInfo launchingInfo, GamebaseException exception) {
                    System.out.println(exception == null ? "LaunchingInfo: " + launchingInfo
                            : "initialize failed: " + exception);
                    if (exception != null) {
                        done = true;
                        return;
                    }
                    loginAsGuest();
                }
            });
        }

        private void loginAsGuest() {
            Gamebase.login(this, "guest", new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    System.out.println(exception == null ? "Logged in as guest, user id " + authToken.getUserId()
                            : "login failed: " + exception);
                    if (exception != null) {
                        done = true;
                        return;
                    }
                    queryTermsAsTheEngine();
                }
            });
        }

        /** A game engine's message: the terms plug-in, created by its name, answers it through UnityPlayer. */
        private void queryTermsAsTheEngine() {
            // Sets the current activity before the receiver is created, since the plug-in answers
            // through UnityPlayer.
            UnityPlayer.currentActivity = this;
            UnityMessageReceiver.initialize("com.pridalio.android.gamebase.plugin.GamebaseTermsPlugin");
            // The handle and the game object and method names tell where the async answer goes:
            // GamebaseUnity.OnAsyncEvent with handle 1.
            UnityMessageReceiver.getAsync("{\"scheme\":\"gamebase://queryTerms\",\"handle\":1,"
                    + "\"gameObjectName\":\"GamebaseUnity\",\"responseMethodName\":\"OnAsyncEvent\"}");
        }
    }

    @Test
    public void run() throws Exception {
        // server.app registers the app id that the configuration in onCreate uses, example-app.
        GamebaseServer server = new GamebaseServer();
        server.start();
        server.app("example-app");
        LogCollectorServer logCollector = new LogCollectorServer(0);

        // A game's manifest sets these meta-data keys to point the SDK at its servers.
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // metaData is replaced by a fresh Bundle holding only these two URLs.
        app.metaData = new Bundle();
        app.metaData.putString("com.pridalio.gamebase.server.url", server.getUrl());
        app.metaData.putString("com.pridalio.logger.collector.url", logCollector.getUrl());
        // What the app's process start does (Robolectric creates no manifest provider by itself).
        Robolectric.setupContentProvider(GamebaseInitProvider.class);

        // setup() takes the activity through onCreate, which starts the chain.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms; idling lets callbacks
        // posted to the main thread run, and the loop stops once done is set or a message has
        // reached the engine.
        for (int i = 0; i < 1000 && !game.done && UnityPlayer.sentMessages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Prints each recorded message as game object, method and JSON text.
        for (String[] sent : UnityPlayer.sentMessages) {
            System.out.println("To the engine's " + sent[0] + "." + sent[1] + ": " + sent[2]);
        }
    }
}

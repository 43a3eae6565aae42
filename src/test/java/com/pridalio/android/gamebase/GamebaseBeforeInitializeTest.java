/*
 * Robolectric test that the public API refuses calls cleanly while Gamebase is not initialised. It
 * forces the core's initialized flag to false and checks that getters return null and that login,
 * logout and withdraw report their errors through their callbacks, and then it restores the flag
 * so that other test classes in the same JVM are unaffected.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseBeforeInitializeTest {

    @Test
    public void publicApiAnswersNotInitializedOrActivityNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The errors are counted straight after the calls with no waiting, so each callback must
        // run before its call returns.
        final List<GamebaseException> errors = new ArrayList<>();
        // Another test class may have initialized the singleton in this JVM.
        boolean wasInitialized = GamebaseCore.getInstance().initialized;
        GamebaseCore.getInstance().initialized = false;
        try {
            assertFalse(Gamebase.isInitialized());
            assertNull(Gamebase.getUserID());
            assertNull(Gamebase.getDisplayLanguageCode());

            Gamebase.login(activity, "guest", new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken data, GamebaseException exception) {
                    assertNull(data);
                    errors.add(exception);
                }
            });
            GamebaseCallback collect = new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    errors.add(exception);
                }
            };
            Gamebase.logout(activity, collect);
            Gamebase.logout(null, collect);
            Gamebase.withdraw(null, collect);

            assertEquals(4, errors.size());
            // Code 1 comes from the two calls that had an activity.
            assertEquals(1, errors.get(0).getCode());
            assertEquals(1, errors.get(1).getCode());
            // The two calls with a null activity report 3 instead of 1, so the missing activity is
            // reported even though Gamebase is not initialised.
            assertEquals(3, errors.get(2).getCode());
            assertEquals(3, errors.get(3).getCode());
        } finally {
            GamebaseCore.getInstance().initialized = wasInitialized;
        }
    }
}

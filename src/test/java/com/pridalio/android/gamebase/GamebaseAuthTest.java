package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {
    private Activity activity;

    @Before
    public void loggedOut() throws Exception {
        GamebaseTestSupport.initialize();
        activity = GamebaseTestSupport.activity();
        if (Gamebase.getUserID() != null) {
            Result<Void> logout = new Result<>();
            Gamebase.logout(activity, logout);
            logout.await();
        }
    }

    @Test
    public void guestLoginGivesTheSession() {
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", login);
        login.await();

        assertNull(login.error);
        assertNotNull(login.data.getUserId());
        assertEquals(login.data.getUserId(), Gamebase.getUserID());
        assertEquals(login.data.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());
    }
}

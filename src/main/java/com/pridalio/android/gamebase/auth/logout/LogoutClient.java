/*
 * Declares a gateway logout for a user id and access token that reports either plain success or a
 * GamebaseException.
 */
package com.pridalio.android.gamebase.auth.logout;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Ends the user's session on the gateway.
 */
public interface LogoutClient {
    void logout(String userId, String accessToken, LogoutCallback callback);

    interface LogoutCallback {
        void onSuccess();

        void onFail(GamebaseException exception);
    }
}

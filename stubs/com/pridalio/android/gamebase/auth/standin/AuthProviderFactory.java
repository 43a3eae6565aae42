/*
 * Stand-in for an external identity provider adapter (a sign-in service is not rebuilt here).
 * AuthProviderManager finds it by its name "standin" in the launching idP map, the way it finds
 * every adapter. Its login takes the additional info that the game passes to Gamebase.login:
 * "userId" names the provider's user (the credential's access token is built from it), "cancel"
 * makes the login cancel, "fail" makes it fail.
 */
package com.pridalio.android.gamebase.auth.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

import java.util.Map;

public final class AuthProviderFactory {
    public static final String NAME = "standin";

    public static AuthProvider create() {
        return new Provider();
    }

    /** The provider's user. */
    public static final class Profile implements AuthProviderProfile {
        public final String userId;

        Profile(final String userId) {
            this.userId = userId;
        }
    }

    private static final class Provider implements AuthProvider {
        private Profile profile;
        private String accessToken;

        @Override
        public void initialize(final Context context, final AuthProviderConfiguration configuration) {
        }

        @Override
        public String getProviderName() {
            return NAME;
        }

        @Override
        public GamebaseException getInitializeException() {
            return null;
        }

        @Override
        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String getUserId() {
            return profile == null ? null : profile.userId;
        }

        @Override
        public AuthProviderProfile getProfile() {
            return profile;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void login(final Activity activity, final AuthProviderConfiguration configuration, final LoginCallback callback) {
            Map<String, Object> input = (Map<String, Object>) configuration.getSettingsMap().get("additionalInfo");
            if (input != null && Boolean.TRUE.equals(input.get("cancel"))) {
                callback.onCancel(null);
                return;
            }
            if (input != null && Boolean.TRUE.equals(input.get("fail"))) {
                callback.onError(new GamebaseException(NAME, 3009, "The provider refused the login."));
                return;
            }
            String userId = input == null || input.get("userId") == null ? "user" : String.valueOf(input.get("userId"));
            profile = new Profile(userId);
            accessToken = NAME + "-token-" + userId;
            callback.onSuccess(new ProviderLoginRequest(NAME, accessToken, null), profile);
        }

        @Override
        public void logout(final Activity activity, final LogoutCallback callback) {
            profile = null;
            accessToken = null;
            callback.onSuccess();
        }

        @Override
        public void withdraw(final Activity activity, final WithdrawCallback callback) {
            profile = null;
            accessToken = null;
            callback.onSuccess();
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        }
    }
}

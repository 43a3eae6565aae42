package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * An identity provider adapter. AuthProviderManager builds the guest provider itself and finds
 * every other one through com.pridalio.android.gamebase.auth.<name>.AuthProviderFactory.create().
 */
public interface AuthProvider {
    void initialize(Context context, AuthProviderConfiguration authProviderConfiguration);

    String getProviderName();

    /**
     * Null when the adapter initialized without error.
     */
    GamebaseException getInitializeException();

    String getAccessToken();

    String getUserId();

    AuthProviderProfile getProfile();

    /**
     * Whether a login can be resumed with the stored access token (loginForLastLoggedInProvider).
     */
    boolean isAvailable();

    void login(Activity activity, AuthProviderConfiguration authProviderConfiguration, LoginCallback loginCallback);

    void logout(Activity activity, LogoutCallback logoutCallback);

    void withdraw(Activity activity, WithdrawCallback withdrawCallback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface LoginCallback {
        void onSuccess(ProviderLoginRequest loginCredential, AuthProviderProfile profile);

        void onError(GamebaseException exception);

        void onCancel(Intent intent);
    }

    interface LogoutCallback {
        void onSuccess();

        void onCancel();

        void onError(GamebaseException exception);
    }

    interface WithdrawCallback {
        void onSuccess();

        void onCancel();

        void onError(GamebaseException exception);
    }
}

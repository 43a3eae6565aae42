/*
 * Implements the guest IdP inside the manager's package, with no external module needed.
 * initialize takes the guest token from the configuration and builds a profile from it. login then
 * succeeds at once with a ProviderLoginRequest named "guest" that carries that token. logout and
 * withdraw only drop the stored credential and report success, and availability is always true.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

public class GuestAuthProvider implements AuthProvider {

    /**
     * Set at initialize; used for the profile and the login request, though getAccessToken still
     * returns null.
     */
    private String accessToken;
    private GuestProfile profile;

    @Nullable
    private ProviderLoginRequest credential;


    @Override
    public void initialize(@NonNull final Context context, @NonNull final AuthProviderConfiguration authProviderConfiguration) {
        accessToken = authProviderConfiguration.getGuestAccessToken();
        profile = new GuestProfile(accessToken);

        Validate.checkNotEmpty(accessToken, "mGuestIdPAccessToken");
    }


    @NonNull
    @Override
    public String getProviderName() {
        return "guest";
    }


    @Override
    @Nullable
    public GamebaseException getInitializeException() {
        return null;
    }


    @Override
    @Nullable
    public String getAccessToken() {
        // Returns null even though a token is held; the token reaches the caller only inside the
        // login request.
        return null;
    }


    @Override
    @Nullable
    public String getUserId() {
        // Null before initialize has built the profile.
        if (profile == null) {
            return null;
        }
        return profile.getUserId();
    }


    @Override
    @Nullable
    public AuthProviderProfile getProfile() {
        return profile;
    }


    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    public void login(@NonNull final Activity activity, @NonNull final AuthProviderConfiguration authProviderConfiguration, @Nullable final AuthProvider.LoginCallback loginCallback) {
        // Built fresh on each login from the token; the configuration argument is not read and the
        // profile passed to the callback is null.
        credential = new ProviderLoginRequest(getProviderName(), accessToken, null);

        if (loginCallback != null) {
            loginCallback.onSuccess(credential, null);
        }
    }


    @Override
    public void logout(@NonNull final Activity activity, @Nullable AuthProvider.LogoutCallback logoutCallback) {
        // Only the credential is cleared; token and profile stay, so a later login works without
        // another initialize.
        credential = null;

        if (logoutCallback != null) {
            logoutCallback.onSuccess();
        }
    }


    @Override
    public void withdraw(@NonNull final Activity activity, @Nullable AuthProvider.WithdrawCallback withdrawCallback) {
        credential = null;

        if (withdrawCallback != null) {
            withdrawCallback.onSuccess();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 해당사항 없음
    }

}

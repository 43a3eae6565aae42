/*
 * Declares the two gateway logins and their callbacks. A provider login takes a configuration and
 * credential and answers through an AuthResultCallback of AuthToken. A token login takes the
 * stored access token, and its failure also says whether the stored token and the last provider
 * should be dropped.
 */
package com.pridalio.android.gamebase.auth.idplogin;

import com.pridalio.android.gamebase.auth.AuthResultCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

import java.util.Map;

/**
 * Logs in to the gateway with a provider credential, or again with the stored access token.
 */
public interface IdpLoginClient {
    void login(AuthProviderConfiguration configuration, ProviderLoginRequest credential, IdpLoginCallback callback);

    void login(String providerName, String accessToken, Map<String, Object> extraParams, IdpLoginRetryCallback callback);

    interface IdpLoginCallback extends AuthResultCallback<AuthToken> {
    }

    interface IdpLoginRetryCallback {
        void onSuccess(AuthToken authToken);

        void onFail(AuthToken authToken, GamebaseException exception, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider);
    }
}

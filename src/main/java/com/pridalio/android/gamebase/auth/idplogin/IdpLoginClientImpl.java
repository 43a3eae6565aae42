package com.pridalio.android.gamebase.auth.idplogin;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

import java.util.Map;

/**
 * IdpLoginClient over the gateway socket. The requests are written by the auth issue.
 */
public class IdpLoginClientImpl implements IdpLoginClient {
    public IdpLoginClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
    }

    @Override
    public void login(final AuthProviderConfiguration configuration, final ProviderLoginRequest credential, final IdpLoginCallback callback) {
    }

    @Override
    public void login(final String providerName, final String accessToken, final Map<String, Object> extraParams, final IdpLoginRetryCallback callback) {
    }
}

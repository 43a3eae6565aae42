/*
 * Sends both kinds of login over the shared gateway socket. Each call builds a request that
 * carries the server API version and app id given at construction, and hands the socket an
 * AuthResponseCallback that parses the reply as an AuthToken. The provider login passes the
 * caller's callback straight through, while the token login wraps it to add the two clearing flags
 * on failure.
 */
package com.pridalio.android.gamebase.auth.idplogin;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthResponseCallback;
import com.pridalio.android.gamebase.auth.AuthResultCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

import java.util.Map;

/**
 * IdpLoginClient over the gateway socket.
 */
public class IdpLoginClientImpl implements IdpLoginClient {
    /**
     * Error domain given to each response callback, together with the API name of the call.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.idplogin.IdpLoginClientImpl";

    private final GamebaseWebSocket webSocket;
    private final String serverApiVersion;
    private final String appId;

    public IdpLoginClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void login(final AuthProviderConfiguration configuration, final ProviderLoginRequest credential, final IdpLoginCallback callback) {
        webSocket.send(new IdPLoginRequest(configuration, credential, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "idPLogin", AuthToken.class, callback));
    }

    /**
     * A refused token is cleared; the last provider is forgotten too when the server no longer
     * knows the member (code 6), so the game logs in with a provider again.
     */
    @Override
    public void login(final String providerName, final String accessToken, final Map<String, Object> extraParams, final IdpLoginRetryCallback callback) {
        // TokenLoginRequest sends the access token twice: as the request's token and inside
        // idPInfo with the provider name and extra params.
        webSocket.send(new TokenLoginRequest(providerName, accessToken, extraParams, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "tokenLogin", AuthToken.class, new AuthResultCallback<AuthToken>() {
                    @Override
                    public void onSuccess(final AuthToken authToken) {
                        callback.onSuccess(authToken);
                    }

                    @Override
                    public void onFail(final AuthToken authToken, final GamebaseException exception) {
                        // The first flag is true on every failure. For example, a timeout (101)
                        // clears the token but keeps the last provider, while code 6 clears both.
                        callback.onFail(authToken, exception, true, exception.getCode() == GamebaseError.INVALID_MEMBER);
                    }
                }));
    }
}

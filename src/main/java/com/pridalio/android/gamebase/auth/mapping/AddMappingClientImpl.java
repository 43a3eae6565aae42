/*
 * Sends mapping and unmapping requests over the shared gateway socket, tagged with the server API
 * version and app id given at construction. Replies are parsed as AuthToken and passed to the
 * caller's callback unchanged. A plain addMapping is a forced add with no key, so both add paths
 * share one send.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthResponseCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * AddMappingClient over the gateway socket.
 */
public class AddMappingClientImpl implements AddMappingClient {
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.mapping.AddMappingClientImpl";

    private final GamebaseWebSocket webSocket;
    private final String serverApiVersion;
    private final String appId;

    public AddMappingClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void addMapping(final String userId, final String accessToken, final AuthProviderConfiguration configuration, final ProviderLoginRequest credential, final AddMappingCallback callback) {
        // A null key makes AddMappingRequest pick auth.addMapping and leave forcingMappingKey out
        // of the payload. Any non-null key selects auth.addMappingForcibly instead.
        addMappingWithKey(userId, accessToken, null, configuration, credential, callback);
    }

    @Override
    public void addMappingWithKey(final String userId, final String accessToken, final String forcingMappingKey, final AuthProviderConfiguration configuration, final ProviderLoginRequest credential, final AddMappingCallback callback) {
        // Plain and forced adds both report under the API name addMapping, so only the request's
        // API id tells them apart.
        webSocket.send(new AddMappingRequest(userId, accessToken, forcingMappingKey, configuration, credential, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "addMapping", AuthToken.class, callback));
    }

    @Override
    public void removeMapping(final String idPCode, final String userId, final String accessToken, final RemoveMappingCallback callback) {
        // The IdP code and the user id go out as request parameters, not in the payload, and the
        // reply is parsed like an add's.
        webSocket.send(new RemoveMappingRequest(idPCode, userId, accessToken, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "removeMapping", AuthToken.class, callback));
    }
}

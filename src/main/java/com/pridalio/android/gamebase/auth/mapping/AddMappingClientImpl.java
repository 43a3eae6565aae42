package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * AddMappingClient over the gateway socket. The requests are written by the auth issue.
 */
public class AddMappingClientImpl implements AddMappingClient {
    public AddMappingClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
    }

    @Override
    public void addMapping(final String userId, final String accessToken, final AuthProviderConfiguration configuration, final ProviderLoginRequest credential, final AddMappingCallback callback) {
    }

    @Override
    public void addMappingWithKey(final String userId, final String accessToken, final String forcingMappingKey, final AuthProviderConfiguration configuration, final ProviderLoginRequest credential, final AddMappingCallback callback) {
    }

    @Override
    public void removeMapping(final String idPCode, final String userId, final String accessToken, final RemoveMappingCallback callback) {
    }
}

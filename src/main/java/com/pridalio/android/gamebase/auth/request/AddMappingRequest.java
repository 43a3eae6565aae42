package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.ProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * Maps a provider's account to the user; with a forcing mapping key (from the ticket of a refused
 * mapping) it takes that account from the user it was mapped to. The reply is an AuthToken.
 */
public class AddMappingRequest extends AuthGatewayRequest {
    public AddMappingRequest(final String userId, final String accessToken, final String forcingMappingKey,
                             final ProviderConfiguration configuration, final ProviderLoginRequest credential,
                             final String serverApiVersion, final String appId) {
        super(forcingMappingKey == null ? "auth.addMapping" : "auth.addMappingForcibly", accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
        addPayload("idPInfo", createAuthParams(configuration, credential));
        if (forcingMappingKey != null) {
            addPayload("forcingMappingKey", forcingMappingKey);
        }
    }
}

/*
 * Builds the auth.idPLogin request with a null access token, since no session exists yet. Its
 * payload holds the provider params built from the configuration and credential, plus the device
 * info under member.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.ProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * Logs in with a provider's credential. The reply is an AuthToken.
 */
public class IdPLoginRequest extends AuthGatewayRequest {
    public IdPLoginRequest(final ProviderConfiguration configuration, final ProviderLoginRequest credential, final String serverApiVersion, final String appId) {
        super("auth.idPLogin", null, serverApiVersion, appId);
        addPayload("idPInfo", createAuthParams(configuration, credential));
        addPayload("member", getDeviceInfoParams());
    }
}

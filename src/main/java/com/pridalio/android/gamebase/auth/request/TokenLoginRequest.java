package com.pridalio.android.gamebase.auth.request;

import java.util.Map;

/**
 * Logs in again with the Gamebase access token of the last login. The reply is an AuthToken.
 */
public class TokenLoginRequest extends AuthGatewayRequest {
    public TokenLoginRequest(final String providerName, final String accessToken, final Map<String, Object> extraParams, final String serverApiVersion, final String appId) {
        super("auth.tokenLogin", accessToken, serverApiVersion, appId);
        addPayload("idPInfo", createTokenParamsWithExtras(providerName, accessToken, extraParams));
        addPayload("member", getDeviceInfoParams());
    }
}

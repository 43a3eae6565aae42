package com.pridalio.android.gamebase.auth.request;

/**
 * Removes a provider's account from the user. The reply is an AuthToken with the mappings left.
 */
public class RemoveMappingRequest extends AuthGatewayRequest {
    public RemoveMappingRequest(final String idPCode, final String userId, final String accessToken, final String serverApiVersion, final String appId) {
        super("auth.removeMapping", accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
        addParameter("idPCode", idPCode);
    }
}

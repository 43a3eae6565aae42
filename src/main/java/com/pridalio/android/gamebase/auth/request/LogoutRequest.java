/*
 * Builds the auth.logout request, authorised by the access token, with the user id as its
 * parameter.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Ends the user's session.
 */
public class LogoutRequest extends AuthGatewayRequest {
    public LogoutRequest(final String userId, final String accessToken, final String serverApiVersion, final String appId) {
        super("auth.logout", accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
    }
}

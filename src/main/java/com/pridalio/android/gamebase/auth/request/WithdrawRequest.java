/*
 * Builds the auth.withdraw request, authorised by the access token, with the user id as its only
 * parameter.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Withdraws the user's account at once.
 */
public class WithdrawRequest extends AuthGatewayRequest {
    public WithdrawRequest(final String userId, final String accessToken, final String serverApiVersion, final String appId) {
        super("auth.withdraw", accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
    }
}

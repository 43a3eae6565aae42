/*
 * Builds the auth.temporaryWithdrawal.cancel request, authorised by the access token, with the
 * user id as its only parameter.
 */
package com.pridalio.android.gamebase.auth.request;

/**
 * Cancels a pending temporary withdrawal.
 */
public class CancelTemporaryWithdrawalRequest extends AuthGatewayRequest {
    public CancelTemporaryWithdrawalRequest(final String userId, final String accessToken, final String serverApiVersion, final String appId) {
        super("auth.temporaryWithdrawal.cancel", accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
    }
}

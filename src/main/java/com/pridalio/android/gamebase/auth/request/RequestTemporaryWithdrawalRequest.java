package com.pridalio.android.gamebase.auth.request;

/**
 * Asks for the account's withdrawal after the grace period. The reply is an AuthToken that holds
 * temporaryWithdrawalInfo.
 */
public class RequestTemporaryWithdrawalRequest extends AuthGatewayRequest {
    public RequestTemporaryWithdrawalRequest(final String userId, final String accessToken, final String serverApiVersion, final String appId) {
        super("auth.temporaryWithdrawal.request", accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
    }
}

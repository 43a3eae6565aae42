/*
 * Builds transfer-account requests keyed by user id. One constructor takes the API id from the
 * caller. The other fixes the id to renew and adds the renewal payload.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;

/**
 * Issues (auth.transferAccount.issue), queries (.query) or renews (.renew) the user's transfer
 * account. The reply is a TransferAccountInfo.
 */
public class TransferAccountRequest extends AuthGatewayRequest {
    public TransferAccountRequest(final String apiId, final String userId, final String accessToken, final String serverApiVersion, final String appId) {
        super(apiId, accessToken, serverApiVersion, appId);
        addParameter("userId", userId);
    }

    public TransferAccountRequest(final String userId, final String accessToken, final TransferAccountRenewConfiguration configuration, final String serverApiVersion, final String appId) {
        this("auth.transferAccount.renew", userId, accessToken, serverApiVersion, appId);
        // Mode and target go out as enum names, e.g. MANUAL and ID_PASSWORD. The account id and
        // password are sent exactly as the configuration returns them.
        addPayload("renewalModeType", configuration.getRenewalModeType().name());
        addPayload("renewalTargetType", configuration.getRenewalTargetType().name());
        addPayload("accountId", configuration.getAccountId());
        addPayload("accountPassword", configuration.getAccountPassword());
    }
}

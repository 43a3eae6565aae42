package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.ProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * Logs in with a transfer account's id and password; the device's guest credential then belongs
 * to that user. The reply is an AuthToken.
 */
public class TransferAccountLoginRequest extends AuthGatewayRequest {
    public TransferAccountLoginRequest(final String accountId, final String accountPassword,
                                       final ProviderConfiguration guestConfiguration, final ProviderLoginRequest guestCredential,
                                       final String serverApiVersion, final String appId) {
        super("auth.transferAccount.login", null, serverApiVersion, appId);
        addPayload("accountId", accountId);
        addPayload("accountPassword", accountPassword);
        addPayload("idPInfo", createAuthParams(guestConfiguration, guestCredential));
        addPayload("member", getDeviceInfoParams());
    }
}

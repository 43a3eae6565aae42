package com.pridalio.android.gamebase.auth.transferaccount;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * TransferAccountClient over the gateway socket. The requests are written by the auth issue.
 */
public class TransferAccountClientImpl implements TransferAccountClient {
    public TransferAccountClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
    }

    @Override
    public void askTransferAccount(final String userId, final String accessToken, final AskTransferAccountCallback callback) {
    }

    @Override
    public void renewTransferAccount(final String userId, final String accessToken, final TransferAccountRenewConfiguration configuration, final RenewTransferAccountCallback callback) {
    }

    @Override
    public void queryTransferAccount(final String userId, final String accessToken, final QueryTransferAccountCallback callback) {
    }

    @Override
    public void transferAccountWithIdPLogin(final String accountId, final String accountPassword, final AuthProviderConfiguration guestConfiguration, final ProviderLoginRequest guestCredential, final TransferAccountLoginCallback callback) {
    }
}

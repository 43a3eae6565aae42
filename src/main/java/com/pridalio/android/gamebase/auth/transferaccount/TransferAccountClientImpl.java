/*
 * Sends the four transfer-account requests over the shared gateway socket with the server API
 * version and app id given at construction. Issue, renew and query build a TransferAccountRequest
 * and parse replies as TransferAccountInfo. The login builds a TransferAccountLoginRequest and
 * parses an AuthToken. Every callback goes to AuthResponseCallback unchanged, so the caller gets
 * either the parsed value or the exception.
 */
package com.pridalio.android.gamebase.auth.transferaccount;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthResponseCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.TransferAccountLoginRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountRequest;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * TransferAccountClient over the gateway socket.
 */
public class TransferAccountClientImpl implements TransferAccountClient {
    /**
     * Error domain for every transfer-account response callback.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.transferaccount.TransferAccountClientImpl";

    private final GamebaseWebSocket webSocket;
    private final String serverApiVersion;
    private final String appId;

    public TransferAccountClientImpl(final GamebaseWebSocket webSocket, final String serverApiVersion, final String appId) {
        this.webSocket = webSocket;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void askTransferAccount(final String userId, final String accessToken, final AskTransferAccountCallback callback) {
        // Sends API id auth.transferAccount.issue but reports under the name issueTransferAccount,
        // not askTransferAccount.
        webSocket.send(new TransferAccountRequest("auth.transferAccount.issue", userId, accessToken, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "issueTransferAccount", TransferAccountInfo.class, callback));
    }

    @Override
    public void renewTransferAccount(final String userId, final String accessToken, final TransferAccountRenewConfiguration configuration, final RenewTransferAccountCallback callback) {
        // The renew constructor fixes the API id to auth.transferAccount.renew and copies mode,
        // target, id and password from the configuration into the payload.
        webSocket.send(new TransferAccountRequest(userId, accessToken, configuration, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "renewTransferAccount", TransferAccountInfo.class, callback));
    }

    @Override
    public void queryTransferAccount(final String userId, final String accessToken, final QueryTransferAccountCallback callback) {
        // Sends only the user id. The reply is parsed into the same TransferAccountInfo type as
        // issue and renew.
        webSocket.send(new TransferAccountRequest("auth.transferAccount.query", userId, accessToken, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "queryTransferAccount", TransferAccountInfo.class, callback));
    }

    @Override
    public void transferAccountWithIdPLogin(final String accountId, final String accountPassword, final AuthProviderConfiguration guestConfiguration, final ProviderLoginRequest guestCredential, final TransferAccountLoginCallback callback) {
        // The request carries a null access token. The guest credential goes into idPInfo and the
        // device info into member.
        webSocket.send(new TransferAccountLoginRequest(accountId, accountPassword, guestConfiguration, guestCredential, serverApiVersion, appId),
                new AuthResponseCallback<>(DOMAIN, "transferAccountWithIdPLogin", AuthToken.class, callback));
    }
}

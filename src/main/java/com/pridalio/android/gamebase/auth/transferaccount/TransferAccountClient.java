/*
 * Declares the transfer-account calls. Issue, renew and query act for a logged-in user by user id
 * and access token and answer with TransferAccountInfo. The login instead takes an account id and
 * password plus this device's guest configuration and credential, and answers with an AuthToken
 * because it starts a session.
 */
package com.pridalio.android.gamebase.auth.transferaccount;

import com.pridalio.android.gamebase.auth.AuthResultCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * Issues, renews and queries the id and password that move an account to another device, and logs
 * in with them.
 */
public interface TransferAccountClient {
    void askTransferAccount(String userId, String accessToken, AskTransferAccountCallback callback);

    /**
     * The configuration chooses the renewal mode and target, and for a manual renewal it supplies
     * the new values.
     */
    void renewTransferAccount(String userId, String accessToken, TransferAccountRenewConfiguration configuration, RenewTransferAccountCallback callback);

    void queryTransferAccount(String userId, String accessToken, QueryTransferAccountCallback callback);

    /**
     * Takes no user id or access token; the guest credential is what ties this device to the
     * transferred user.
     */
    void transferAccountWithIdPLogin(String accountId, String accountPassword, AuthProviderConfiguration guestConfiguration, ProviderLoginRequest guestCredential, TransferAccountLoginCallback callback);

    interface AskTransferAccountCallback extends AuthResultCallback<TransferAccountInfo> {
    }

    interface RenewTransferAccountCallback extends AuthResultCallback<TransferAccountInfo> {
    }

    interface QueryTransferAccountCallback extends AuthResultCallback<TransferAccountInfo> {
    }

    interface TransferAccountLoginCallback extends AuthResultCallback<AuthToken> {
    }
}

/*
 * Declares the mapping calls for a logged-in user, each keyed by user id and access token. A plain
 * or forced add takes the provider's configuration and credential, and a removal takes the
 * provider's IdP code. All three answer with an AuthToken whose mapping list reflects the result.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.auth.AuthResultCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

/**
 * Adds a provider's account to the logged-in user, forcibly with a key from a refused mapping, or
 * removes one.
 */
public interface AddMappingClient {
    void addMapping(String userId, String accessToken, AuthProviderConfiguration configuration, ProviderLoginRequest credential, AddMappingCallback callback);

    void addMappingWithKey(String userId, String accessToken, String forcingMappingKey, AuthProviderConfiguration configuration, ProviderLoginRequest credential, AddMappingCallback callback);

    void removeMapping(String idPCode, String userId, String accessToken, RemoveMappingCallback callback);

    interface AddMappingCallback extends AuthResultCallback<AuthToken> {
    }

    interface RemoveMappingCallback extends AuthResultCallback<AuthToken> {
    }
}

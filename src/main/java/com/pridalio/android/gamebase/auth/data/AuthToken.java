package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A login result as the gateway sends it: the Gamebase token, the IdP codes mapped to the user,
 * and the temporary withdrawal info when one is pending.
 */
public class AuthToken extends ValueObject {
    private AuthGamebaseToken token;
    private List<String> authMappingList;
    private TemporaryWithdrawalInfo temporaryWithdrawalInfo;

    public AuthGamebaseToken getGamebaseToken() {
        if (token == null) {
            token = new AuthGamebaseToken();
        }
        return token;
    }

    public void setGamebaseToken(final AuthGamebaseToken gamebaseToken) {
        token = gamebaseToken;
    }

    public String getUserId() {
        return getGamebaseToken().userId;
    }

    public String getAccessToken() {
        return getGamebaseToken().accessToken;
    }

    public List<String> getAuthMappingList() {
        return authMappingList;
    }

    public void setAuthMappingList(final List<String> authMappingList) {
        this.authMappingList = authMappingList;
    }

    /**
     * The IdP codes mapped to the user; empty when there is none.
     */
    public List<String> getAuthMappingInfoKeyList() {
        return authMappingList == null ? new ArrayList<String>() : new ArrayList<>(authMappingList);
    }

    public TemporaryWithdrawalInfo getTemporaryWithdrawalInfo() {
        return temporaryWithdrawalInfo;
    }
}

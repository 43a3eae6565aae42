package com.pridalio.android.gamebase.base.auth;

import java.util.Map;

/**
 * The credential a provider's login gives, or a game hands in as a map, for the gateway login.
 * The map's keys are the names of the getters below: providerName, accessToken, accessTokenSecret,
 * authorizationCode, subCode, session and extraParams.
 */
public class ProviderLoginRequest {
    private final String providerName;
    private final String accessToken;
    private final String accessTokenSecret;
    private String authorizationCode;
    private String subCode;
    private String session;
    private Map<String, Object> extraParams;

    public ProviderLoginRequest(final String providerName, final String accessToken, final String accessTokenSecret) {
        this.providerName = providerName;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }

    @SuppressWarnings("unchecked")
    public ProviderLoginRequest(final Map<String, Object> credentialInfo) {
        this((String) credentialInfo.get("providerName"), (String) credentialInfo.get("accessToken"),
                (String) credentialInfo.get("accessTokenSecret"));
        authorizationCode = (String) credentialInfo.get("authorizationCode");
        subCode = (String) credentialInfo.get("subCode");
        session = (String) credentialInfo.get("session");
        extraParams = (Map<String, Object>) credentialInfo.get("extraParams");
    }

    public String getProviderName() {
        return providerName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getSession() {
        return session;
    }

    /**
     * Sent to the gateway under "extraParams" and kept for the next last-provider login.
     */
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }
}

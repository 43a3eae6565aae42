/*
 * Builds the parameter maps for authentication requests sent to the gateway over the WebSocket
 * layer. The constructor fixes the request target, and each static helper returns a new HashMap:
 * provider login credentials, a provider token with optional extras, or a snapshot of device
 * details from GamebaseSystemInfo. The helpers share no state, so they can be called
 * independently.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.ProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

import java.util.HashMap;
import java.util.Map;

class AuthGatewayRequest extends WebSocketRequest {

    AuthGatewayRequest(
        String apiId,
        String accessToken,
        String serverApiVersion,
        String appId) {

        // accessToken is the second parameter here but is passed to the superclass after appId, so
        // swapping arguments at a call site would put the token in another slot.
        super("gateway", apiId, serverApiVersion, appId, accessToken, 10);
    }

    //region Parameters

    static Map<String, Object> createAuthParams(ProviderConfiguration providerConfiguration, ProviderLoginRequest providerCredentials) {
        String idPCode      = providerConfiguration.getProviderName();
        String clientId     = providerConfiguration.getClientId();
        String clientSecret = providerConfiguration.getClientSecret();

        String accessToken       = providerCredentials.getAccessToken();
        String accessTokenSecret = providerCredentials.getAccessTokenSecret();
        String authorizationCode = providerCredentials.getAuthorizationCode();
        String subCode           = providerCredentials.getSubCode();
        String session           = providerCredentials.getSession();
        Map<String, Object> extras = providerCredentials.getExtraParams();

        // Provider name and client id are the only values checked, and both are checked before any
        // map is built; the error names the field providerName rather than the key idPCode.
        Validate.checkNotEmpty(idPCode, "providerName");
        Validate.checkNotEmpty(clientId, "clientId");

        Map<String, Object> params = new HashMap<>();
        params.put("idPCode", idPCode);
        params.put("clientId", clientId);

        // Each optional credential is added only when non-null and non-empty. For example,
        // credentials holding only an access token yield exactly idPCode, clientId and
        // accessToken, plus extraParams if extras are non-null.
        if (StringUtil.isNullOrEmpty(clientSecret) == false) {
            params.put("clientSecret", clientSecret);
        }
        if (StringUtil.isNullOrEmpty(accessToken) == false) {
            params.put("accessToken", accessToken);
        }
        if (StringUtil.isNullOrEmpty(accessTokenSecret) == false) {
            params.put("accessTokenSecret", accessTokenSecret);
        }
        if (StringUtil.isNullOrEmpty(authorizationCode) == false) {
            params.put("authorizationCode", authorizationCode);
        }
        if (StringUtil.isNullOrEmpty(subCode) == false) {
            params.put("subCode", subCode);
        }
        if (StringUtil.isNullOrEmpty(session) == false) {
            params.put("session", session);
        }
        // Extras are nested as a single value under extraParams, not merged into the top level,
        // and a non-null but empty extras map is still added.
        if (extras != null) {
            Map<String, Object> extrasParams = new HashMap<>();
            extrasParams.put("extraParams", extras);
            params.putAll(extrasParams);
        }

        return params;
    }

    static Map<String, Object> createTokenParams(String providerName, String token) {
        // Both values are required, and the token check reports the name accessToken, which is the
        // key it is stored under.
        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(token, "accessToken");

        Map<String, Object> params = new HashMap<>();
        params.put("idPCode", providerName);
        params.put("accessToken", token);

        return params;
    }

    static Map<String, Object> createTokenParamsWithExtras(String providerName, String token, Map<String, Object> authExtrasParams) {
        // Delegating to createTokenParams applies the same checks, and extras are then nested
        // under extraParams as in createAuthParams.
        Map<String, Object> params = createTokenParams(providerName, token);

        if (authExtrasParams != null) {
            Map<String, Object> extraParams = new HashMap<>();
            extraParams.put("extraParams", authExtrasParams);
            params.putAll(extraParams);
        }

        return params;
    }

    static Map<String, Object> getDeviceInfoParams() {
        // Values are read from the GamebaseSystemInfo singleton at call time and stored as
        // returned, without the empty-value filtering used for credentials, so a key may map to
        // null or an empty string.
        Map<String, Object> params = new HashMap<>();
        params.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        params.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        params.put("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        params.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        params.put("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        params.put("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        params.put("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        params.put("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        params.put("network", GamebaseSystemInfo.getInstance().getNetworkName());
        params.put("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        params.put("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        params.put("telecom", GamebaseSystemInfo.getInstance().getNetworkOperatorName());
        params.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        params.put("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        return params;
    }

    //endregion
}

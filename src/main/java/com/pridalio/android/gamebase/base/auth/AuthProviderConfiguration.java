/*
 * Values are reached two ways. The three launch groups are nested maps, read through getMapValue,
 * which looks a key up inside one group. Per-login values such as thirdIdPCode, additionalInfo and
 * the localized string container sit at the top level. The client id and secret come from the idP
 * group, the guest access token from the sdk group, and the IdP code is just the provider name.
 */
package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.localization.BaseLocalizedStringContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings one provider receives, kept in one flat map: "sdk" (a mutable map of SDK values),
 * "launching.app.idP" (the provider's launching entry), "launching.tcgbClient.remoteSettings", and
 * the values set per login.
 */
public class AuthProviderConfiguration implements ProviderConfiguration {
    private static final String SDK = "sdk";
    private static final String IDP = "launching.app.idP";
    private static final String REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";

    private final String providerName;
    /**
     * getSettingsMap exposes this map itself, so a provider sees and can change the same entries.
     */
    private final Map<String, Object> settingsMap = new HashMap<>();

    public AuthProviderConfiguration(final String providerName, final Map<String, Object> sdkInfo,
                                     final Map<String, Object> idpInfo, final Map<String, Object> remoteSettings) {
        this.providerName = providerName;
        // A null group is stored as null, and reads from it then give null.
        settingsMap.put(SDK, sdkInfo);
        settingsMap.put(IDP, idpInfo);
        settingsMap.put(REMOTE_SETTINGS, remoteSettings);
    }

    public Map<String, Object> getSettingsMap() {
        return settingsMap;
    }

    public void setValue(final String key, final Object value) {
        settingsMap.put(key, value);
    }

    public void removeValue(final String key) {
        settingsMap.remove(key);
    }

    public void setLocalizedStringContainer(final BaseLocalizedStringContainer container) {
        setValue("EXTRA_KEY_LOCALIZED_STRING_CONTAINER", container);
    }

    public void setAdditionalInfo(final Map<String, Object> additionalInfo) {
        setValue("additionalInfo", additionalInfo);
    }

    public String getGuestAccessToken() {
        return (String) getMapValue(SDK, "guestAccessToken");
    }

    public String getIdPCode() {
        return getProviderName();
    }

    public String getThirdIdPCode() {
        return (String) settingsMap.get("thirdIdPCode");
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getClientId() {
        return (String) getMapValue(IDP, "clientId");
    }

    @Override
    public String getClientSecret() {
        return (String) getMapValue(IDP, "clientSecret");
    }

    @SuppressWarnings("unchecked")
    private Object getMapValue(final String groupKey, final String key) {
        // The cast is unchecked, so a group value that is not a map throws ClassCastException
        // here.
        Map<String, Object> group = (Map<String, Object>) settingsMap.get(groupKey);
        return group == null ? null : group.get(key);
    }

    @Override
    public String toString() {
        // Only the keys are printed; values such as the client secret and tokens are left out.
        return "AuthProviderConfiguration{providerName=" + providerName + ", settings=" + settingsMap.keySet() + "}";
    }
}

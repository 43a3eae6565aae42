/*
 * Registers identity-provider (IdP) adapters and routes login, logout, withdraw and lookups to
 * them by IdP name. initialize builds one AuthProviderConfiguration for every entry of the IdP
 * info map. It then tries to create and initialize an adapter for it, and keeps the adapter only
 * when that succeeds, so the configurations and providers maps can differ. Lookups, login and the
 * fan-out calls only see what initialize stored. Before that call they return null, false or
 * report an error. The setters and onLaunchingInfoUpdate write into the stored configuration
 * objects in place, and login also writes into the chosen configuration before passing that same
 * object to the adapter.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NotSupportedProviderException;
import com.pridalio.android.gamebase.base.ParameterValidator;
import com.pridalio.android.gamebase.base.ReflectionUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.language.LocalizedStringContainer;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Provider 들을 관리한다.
 */
public final class AuthProviderManager implements LaunchingInfoListener {
    private static final String TAG = "AuthProviderManager";
    /**
     * Used as the error domain for every GamebaseError built in login.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager";

    /**
     * Holds only adapters whose creation and initialize call returned normally, so a name can have
     * a configuration here without an adapter.
     */
    private final Map<String, AuthProvider> providers = new HashMap<String, AuthProvider>();
    /**
     * One entry per IdP name from the last initialize. The same instance is passed to that
     * adapter's initialize and later to its login, so the changes made by the setters below are
     * made on that object.
     */
    private final Map<String, AuthProviderConfiguration> configurations = new HashMap<String, AuthProviderConfiguration>();


    /**
     * Puts a fixed prefix before the device's guest UUID. initialize places the result in every
     * configuration's sdk values.
     */
    public static String getGuestAccessToken() {
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }


    /**
     * Writes the same key and value into every stored configuration; before initialize there are
     * none, so nothing happens.
     */
    private void setConfigurationValue(final String key, final Object value) {
        for (String idpName : configurations.keySet()) {
            AuthProviderConfiguration configuration = configurations.get(idpName);
            configuration.setValue(key, value);
        }
    }


    @SuppressWarnings("unchecked")
    private void setNestedConfigurationValue(final String groupKey, final String key, final Object value) {
        for (String idpName : configurations.keySet()) {
            AuthProviderConfiguration configuration = configurations.get(idpName);

            // Expects a Map stored under groupKey in each configuration's settings. For example
            // putSdkValue("isDebugMode", true) sets key "isDebugMode" to true in the "sdk" group
            // of every configuration.
            Map<String, Object> group = (Map<String, Object>)configuration.getSettingsMap().get(groupKey);
            group.put(key, value);
        }
    }


    /**
     * 사용할 authProvider 객체를 리턴한다. 존재하지 않으면 null 을 리턴한다.
     *
     * @param providerName String. authProvider 의 이름.
     * @return authProvider
     */
    @Nullable
    private AuthProvider getProvider(final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");
        // Exact-case map lookup on the names that came from initialize, so "Guest" and "guest" are
        // different keys here even though createProvider matches guest ignoring case.
        return providers.get(providerName);
    }


    private void putSdkValue(final String key, final Object value) {
        setNestedConfigurationValue("sdk", key, value);
    }


    /**
     * The guest provider is built directly. Any other name is lowercased and resolved by
     * convention: "Xyz" maps to com.pridalio.android.gamebase.auth.xyz.AuthProviderFactory, whose
     * static no-arg create() must return an AuthProvider. A missing class, a missing method, an
     * invoke failure or a wrong return type all become NotSupportedProviderException.
     */
    private AuthProvider createProvider(final String providerName) throws NotSupportedProviderException {
        try {
            if ("guest".equalsIgnoreCase(providerName)) {
                return new GuestAuthProvider();
            }

            final String packageName = "com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory";
            final Class<?> providerFactoryClass = ReflectionUtil.findClass(packageName);
            final Method providerFactoryMethod = providerFactoryClass.getMethod("create");

            if (providerFactoryMethod != null) {
                // The null target works because create is static. A non-AuthProvider result fails
                // the cast inside the try and becomes NotSupportedProviderException.
                return (AuthProvider)providerFactoryMethod.invoke(null);
            }
        } catch (Exception e) {
            throw new NotSupportedProviderException("Not supported provider(" + providerName + ")", e);
        }

        throw new NotSupportedProviderException("Not supported provider(" + providerName + ")");
    }


    @SuppressWarnings("unchecked")
    /**
     * providerName에 해당하는 idpAccessToken 문자열을 리턴한다. 만료되었을 수도 있다.
     * @param providerName String. 제공자 이름
     * @return String
     */
    public String getAccessToken(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        // Null when no adapter was registered under this name, including names whose adapter
        // module could not be created at initialize.
        AuthProvider provider = getProvider(providerName);
        if (provider == null) {
            return null;
        }

        return provider.getAccessToken();
    }


    /**
     * OAuth 동작들의 결과 자료들을 각 Provider SDK 들에게 전달하기 위해서 호출 되어야 한다.
     *
     * @param requestCode int
     * @param resultCode  Activity.RESULT_OK/Activity.RESULT_CANCELED
     * @param data        결과 자료
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCode is not filtered here; every registered adapter receives every activity
        // result.
        for (String providerName : providers.keySet()) {
            final AuthProvider provider = providers.get(providerName);
            if (provider != null) {
                provider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * 로그아웃 한다.
     *
     * @param activity Logout 을 실행중인 Activity입니다.
     */
    public void logout(@NonNull final Activity activity) {
        Logger.d(TAG, "logout()");

        // Each call goes through logoutProvider, so adapters with a failed initialization are
        // skipped there. The caller gets no result back.
        for (String providerName : providers.keySet()) {
            logoutProvider(activity, providerName);
        }
    }


    /**
     * 로그아웃 한다.
     *
     * @param activity     Logout 을 실행중인 Activity입니다.
     * @param providerName 로그아웃할 IdP Name입니다.
     */
    public void logoutProvider(@NonNull final Activity activity, @NonNull final String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        final AuthProvider provider = getProvider(providerName);
        // Unregistered or failed adapters are skipped silently, with no callback and no error.
        if (provider == null || !GamebaseError.isSuccess(provider.getInitializeException())) {
            return;
        }

        // The outcome is only logged; nothing is reported to the caller.
        provider.logout(activity, new AuthProvider.LogoutCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "Logout Success(" + providerName + ")");
            }


            @Override
            public void onCancel() {
                Logger.d(TAG, "Logout Failed by cancel(" + providerName + ")");
            }


            @Override
            public void onError(@NonNull final GamebaseException exception) {
                Logger.d(TAG, "Logout Error(" + providerName + ", " + exception.toString() + ")");
            }
        });
    }


    /**
     * IdP 로그인을 진행하고 결과를 callback 으로 전달한다.
     *
     * @param activity      로그인창을 띄울 activity.
     * @param providerName  로그인할 IdP Name.
     * @param idpParams     IdP Adapter 에 추가로 전달할 파리미터
     * @param loginCallback 결과 자료를 전달받을 callback 객체.
     */
    public void login(@NonNull final Activity activity, @NonNull final String providerName, @Nullable final Map<String, Object> idpParams,
                       @Nullable final GamebaseDataCallback<ProviderLoginRequest> loginCallback) {
        Logger.d(TAG, "login()");

        // The activity check comes first, then the name check. Both report code 3 with the
        // validation exception attached, and both return before any lookup.
        GamebaseException activityValidate = ParameterValidator.validateNotNull(activity, "activity");

        if (activityValidate != null) {
            Logger.d(TAG, "[" + providerName + "] required parameter invalid", activityValidate);
            if (loginCallback != null) {
                loginCallback.onCallback(null, GamebaseError.newError(DOMAIN, 3, activityValidate));
            }
            return;
        }

        GamebaseException validate = ParameterValidator.validateNotEmpty(providerName, "providerName");

        if (validate != null) {
            Logger.d(TAG, "[" + providerName + "] required parameter invalid", validate);
            if (loginCallback != null) {
                loginCallback.onCallback(null, GamebaseError.newError(DOMAIN, 3, validate));
            }
            return;
        }

        final AuthProvider provider = getProvider(providerName);

        // The configuration is checked before the adapter, which splits the failures: a name
        // missing from the IdP info gives 3202, while a name that is configured but has no
        // registered adapter gives 3002.
        final AuthProviderConfiguration providerConfiguration = getConfiguration(providerName);
        if (providerConfiguration == null) {
            Logger.d(TAG, "Invalid provider initSettings");
            if (loginCallback != null) {
                loginCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            }
            return;
        }

        Logger.d(TAG, "All AuthProviders : " + providers);

        if (provider == null) {
            Logger.d(TAG, "Not supported provider.");
            if (loginCallback != null) {
                loginCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, providerName));
            }
            return;
        }

        // An adapter that was registered but reports a non-success init exception gives 3006,
        // which carries that exception.
        GamebaseException error = provider.getInitializeException();
        if (!GamebaseError.isSuccess(error)) {
            Logger.d(TAG, "[" + providerName + "] initialize failed", error);
            if (loginCallback != null) {
                loginCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3006, providerName, error));
            }
            return;
        }

        // Adapter 설정에 LocalizedStringContainer 추가
        LocalizedStringContainer localizedStringContainer = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringContainer();
        // Re-set on every login from the current language object, so the adapter sees the
        // container as it is at login time, not as it was at initialize.
        providerConfiguration.setValue("EXTRA_KEY_LOCALIZED_STRING_CONTAINER", localizedStringContainer);

        // Overwrites the additional info with this call's params, and null is passed on as well.
        providerConfiguration.setAdditionalInfo(idpParams);

        boolean hasTcgbThirdIdPCode = false;

        if (idpParams != null) {
            if (idpParams.containsKey("thirdIdPCode")) {
                String thirdIdPCode = (String)idpParams.get("thirdIdPCode");

                // The third-IdP link is set only for a non-empty code that differs from
                // providerName, ignoring case. For example, login("a", {thirdIdPCode: "b"}) stores
                // "b" plus the adapter and configuration registered under "b", either of which may
                // be null.
                if (StringUtil.isNullOrEmpty(thirdIdPCode) == false && !providerName.equalsIgnoreCase(thirdIdPCode)) {
                    hasTcgbThirdIdPCode = true;

                    providerConfiguration.setValue("thirdIdPCode", thirdIdPCode);
                    providerConfiguration.setValue("thirdAuthProvider", getProvider(thirdIdPCode));
                    providerConfiguration.setValue("thirdAuthProviderConfiguration", getConfiguration(thirdIdPCode));
                }
            }
        }

        // The configuration object is reused on every login of this IdP, so the third-IdP values
        // left by an earlier call are removed when this call has none.
        if (hasTcgbThirdIdPCode == false) {
            providerConfiguration.removeValue("thirdIdPCode");
            providerConfiguration.removeValue("thirdAuthProvider");
            providerConfiguration.removeValue("thirdAuthProviderConfiguration");
        }

        // Success passes on only the credential and drops the profile. An error is passed on
        // unchanged. A cancel becomes code 3001 carrying the intent.
        provider.login(activity, providerConfiguration, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(@Nullable ProviderLoginRequest loginCredential, @Nullable AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");
                if (loginCallback != null) {
                    loginCallback.onCallback(loginCredential, null);
                }
            }


            @Override
            public void onError(@Nullable final GamebaseException exception) {
                Logger.d(TAG, "Login Error");
                if (loginCallback != null) {
                    loginCallback.onCallback(null, exception);
                }
            }


            @Override
            public void onCancel(@Nullable final Intent intent) {
                Logger.d(TAG, "Login Cancel");

                if (loginCallback != null) {
                    loginCallback.onCallback(null, GamebaseError.newError(DOMAIN, 3001, intent));
                }
            }
        });
    }


    /**
     * IdP Adapter 를 초기화한다.
     *
     * @param applicationContext 어플리케이션의 ApplicationContext.
     * @param allIdpInfoMap      idP 설정 값. - members : ValueType(null, boolean, float,
     *                           long, String, Date, ValueObject, ValueArray, Map)
     */
    @SuppressWarnings("unchecked")
    public void initialize(@NonNull final Context applicationContext, @Nullable final Map<String, Object> allIdpInfoMap,
                           @Nullable Map<String, Object> remoteSettings, final boolean isSandbox) {
        // With a null map both maps stay as they were and no adapter is registered.
        if (allIdpInfoMap == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        LocalizedStringContainer localizedStringContainer = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringContainer();

        final Set<String> idpProviderNames = allIdpInfoMap.keySet();
        final LaunchingInfo launchingInformations = Gamebase.Launching.getLaunchingInformations();

        String gbidClientId = null;
        try {
            // Read once for all IdPs. A missing "gbid" entry or a wrong type leaves it null, and
            // then gbidClientId is simply not added.
            gbidClientId = (String)((Map<String, Object>)allIdpInfoMap.get("gbid")).get("clientId");
        } catch (Exception e) {
        }

        for (String providerName : idpProviderNames) {
            final Map<String, Object> idpInfoMap = (Map<String, Object>)allIdpInfoMap.get(providerName);
            // A fresh sdk map per IdP, so setNestedConfigurationValue later changes each IdP's
            // values separately.
            final Map<String, Object> sdkInfoMap = new HashMap<String, Object>();

            sdkInfoMap.put("appName", GamebaseSystemInfo.getInstance().getAppName());
            // deviceLanguageCode - 디바이스의 언어 코드
            sdkInfoMap.put("deviceLanguageCode", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            // displayLanguageCode - Gamebase 에서 UI 에 표시하려는 언어 값
            sdkInfoMap.put("displayLanguageCode", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            sdkInfoMap.put("zoneType", GamebaseSystemInfo.getInstance().getZoneType());
            // isDebugMode - DebugMode 설정
            sdkInfoMap.put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode());
            // isSandbox - Sandbox 설정
            sdkInfoMap.put("isSandbox", isSandbox);

            sdkInfoMap.put("gamebaseLoginUrl", launchingInformations.getGamebaseUrl());

            //guest 토큰
            sdkInfoMap.put("guestAccessToken", getGuestAccessToken());

            if (gbidClientId != null) {
                sdkInfoMap.put("gbidClientId", gbidClientId);
            }

            final AuthProviderConfiguration providerConfiguration = new AuthProviderConfiguration(providerName, sdkInfoMap, idpInfoMap, remoteSettings);

            providerConfiguration.setLocalizedStringContainer(localizedStringContainer);

            // Stored before the adapter is created, so a configuration exists even when the
            // adapter cannot be built; login then reports 3002 instead of 3202. A second
            // initialize replaces entries with the same name.
            configurations.put(providerName, providerConfiguration);

            // Only these two failures are caught. AbstractMethodError is raised when the adapter
            // class has no body for an interface method that is called on it.
            try {
                final AuthProvider authProvider = createProvider(providerName);

                Logger.v(TAG, "authProvider.initialize(" + providerName + ")");
                authProvider.initialize(applicationContext, providerConfiguration);

                // Registered only after initialize returned normally.
                providers.put(providerName, authProvider);
            } catch (NotSupportedProviderException e) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            } catch (AbstractMethodError e) {
                e.printStackTrace();
                Logger.w(TAG, "[" + providerName + "]: AbstractMethodError : " + e.getMessage());
            }
        }
    }


    /**
     * Gamebase 의 설정을 변경한다.
     *
     * @param allIdpInfoMap 변경할 설정값. - members : ValueType(null, boolean, float,
     *                      long, String, Date, ValueObject, ValueArray, Map)
     */
    @SuppressWarnings("unchecked")
    public void updateIdpInfo(@Nullable final Map<String, Object> allIdpInfoMap) {
        // Only names that are already configured are updated; new names in the map are ignored and
        // a name absent from it gets null. Any exception, including one from a non-map entry, is
        // logged and the loop goes on.
        for (String providerName : configurations.keySet()) {
            AuthProviderConfiguration configuration = configurations.get(providerName);

            Map<String, Object> launchingIdPInfo;
            try {
                launchingIdPInfo = (Map<String, Object>)allIdpInfoMap.get(providerName);
                configuration.setValue("launching.app.idP", launchingIdPInfo);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }
    }


    public void setDebugMode(final boolean debugMode) {
        // Changes the sdk group of the configurations already stored; none exist before
        // initialize.
        putSdkValue("isDebugMode", debugMode);
    }


    /**
     * 계정 탈퇴 진행한다
     *
     * @param activity Context - always Activity
     */
    public void withdraw(@Nullable Activity activity) {
        Logger.d(TAG, "withdraw()");

        // Each call goes through withdrawProvider, which skips adapters that are missing or failed
        // to initialize and only logs outcomes.
        for (String providerName : providers.keySet()) {
            withdrawProvider(activity, providerName);
        }
    }


    /**
     * 계정 탈퇴 진행한다
     *
     * @param activity     withdraw를 실행중인 Activity입니다.
     * @param providerName withdraw를 진행할 IdP Name입니다.
     */
    public void withdrawProvider(@Nullable final Activity activity, @NonNull final String providerName) {
        Logger.d(TAG, "withdraw()");

        final AuthProvider provider = getProvider(providerName);

        // Same silent skip as logoutProvider.
        if (provider == null || !GamebaseError.isSuccess(provider.getInitializeException())) {
            return;
        }

        provider.withdraw(activity, new AuthProvider.WithdrawCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "Withdraw Success(" + providerName + ")");
            }


            @Override
            public void onCancel() {
                Logger.d(TAG, "Withdraw Failed by cancel(" + providerName + ")");
            }


            @Override
            public void onError(GamebaseException exception) {
                Logger.d(TAG, "Withdraw Error(" + providerName + ", " + exception.toString() + ")");
            }
        });
    }


    public void setRemoteSettings(final Map<String, Object> remoteSettings) {
        // Stored under this dotted key in every configuration, replacing the previous value.
        setConfigurationValue("launching.tcgbClient.remoteSettings", remoteSettings);
    }


    /**
     * providerName에 해당하는 idpConfiguration을 리턴한다.
     */
    public AuthProviderConfiguration getConfiguration(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        // May be non-null even when no adapter is registered for the name.
        return configurations.get(providerName);
    }


    /**
     * providerName에 해당하는 idpProfile을 리턴한다.
     */
    @SuppressWarnings("unchecked")
    public AuthProviderProfile getProfile(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        AuthProvider provider = getProvider(providerName);
        if (provider == null) {
            return null;
        }

        // Null when no adapter is registered; otherwise whatever the adapter holds.
        return provider.getProfile();
    }


    /**
     * providerName에 해당하는 idpUserId를 리턴한다.
     */
    @SuppressWarnings("unchecked")
    public String getUserId(@NonNull final String providerName) {
        Validate.checkNotEmpty(providerName, "providerName");

        final AuthProvider provider = getProvider(providerName);
        if (provider == null) {
            return null;
        }

        return provider.getUserId();
    }


    /**
     * providerName에 해당하는 IdP 사용 가능 여부를 리턴한다.
     *
     * @param providerName String. IdP 이름.
     * @return boolean
     */
    public boolean isAvailable(final String providerName) {
        // Unlike the other lookups, an empty name returns false instead of going through
        // Validate.
        if (StringUtil.isNullOrEmpty(providerName)) {
            return false;
        }

        // Reads the map directly with an exact-case key, so an unregistered name gives false.
        final AuthProvider providerAdapter = providers.get(providerName);
        if (providerAdapter == null) {
            return false;
        }

        return providerAdapter.isAvailable();
    }


    /**
     * Device Language code
     */
    public void setDeviceLanguageCode(@NonNull final String code) {
        putSdkValue("deviceLanguageCode", code);
    }

    /**
     * Gamebase display language code
     */
    public void setDisplayLanguageCode(@NonNull final String code) {
        putSdkValue("displayLanguageCode", code);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // IdP info is updated first, then the forced remote settings are turned into a map through
        // their JSON string. On a JSONException the configurations keep their previous remote
        // settings.
        updateIdpInfo(launchingInfo.getIdpInfo());

        ValueObject remoteSettingsFromServer = launchingInfo.getTcgbClient().getForceRemoteSettings();
        try {
            Map<String, Object> remoteSettings = JsonUtil.toMap(remoteSettingsFromServer.toJsonString());
            setRemoteSettings(remoteSettings);
        } catch (JSONException e) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
        }
    }
}

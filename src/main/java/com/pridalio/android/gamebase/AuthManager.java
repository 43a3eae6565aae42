/*
 * Coordinates user authentication as one shared instance: identity-provider login, login with a
 * stored token, logout, account mapping, withdrawal, temporary withdrawal and account transfer.
 * initialize() must run first. It builds the provider manager, restores the persisted token and
 * last provider from preferences, and creates server clients that all share one web socket. Each
 * public call wraps the caller's callback, so every result clears the in-process flag and records
 * the last exception. Calls then go to a provider step, a server client, or both; on success they
 * persist the new token and last provider and notify registered AuthTokenListener instances.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.ban.BanPopupManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.idplogin.IdpLoginClient;
import com.pridalio.android.gamebase.auth.idplogin.IdpLoginClientImpl;
import com.pridalio.android.gamebase.auth.listener.AuthListener;
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;
import com.pridalio.android.gamebase.auth.logout.LogoutClient;
import com.pridalio.android.gamebase.auth.logout.LogoutClientImpl;
import com.pridalio.android.gamebase.auth.mapping.AddMappingClient;
import com.pridalio.android.gamebase.auth.mapping.AddMappingClientImpl;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.transferaccount.TransferAccountClient;
import com.pridalio.android.gamebase.auth.transferaccount.TransferAccountClientImpl;
import com.pridalio.android.gamebase.auth.withdraw.TemporaryWithdrawalClient;
import com.pridalio.android.gamebase.auth.withdraw.WithdrawClient;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Extends LaunchingInfoAdapter so that launching info updates reach onLaunchingInfoUpdate(), which
 * hands them to the provider manager once it exists.
 */
final class AuthManager extends LaunchingInfoAdapter {
    private static final String AUTH = "GamebaseAuth";
    /**
     * Domain string attached to every error this class builds through GamebaseError.newError and
     * newErrorWithAppendMessage.
     */
    private static final String AUTH_DOMAIN = "com.pridalio.android.gamebase.GamebaseAuth";

    /**
     * Set by initialize(). When false, handleBanException() reports the error at once and shows no
     * popup.
     */
    private boolean banPopupEnabled;
    /**
     * Stays null until initialize() runs. The provider getters, onLaunchingInfoUpdate() and
     * onActivityResult() check for null; the login, mapping, logout and withdraw paths call it
     * directly.
     */
    private AuthProviderManager providerManager;

    /**
     * In-memory copy of the "auth_last_logged_in_provider" preference, kept in step by
     * setLastLoggedInProvider(). It is read by loginForLastLoggedIn(),
     * transferAccountWithIdPLogin() and updateAuthMappingForGuest().
     */
    private String lastLoggedInProvider;
    /**
     * Mirrors the encrypted "auth_last_logged_in_third_idp_code" preference; null whenever the
     * last login had no third code.
     */
    private String lastLoggedInThirdIdPCode;

    /**
     * The current session token. Logins and clears replace it as a whole; onMappingRemoved() and
     * updateAuthMappingForGuest() only swap its mapping list.
     */
    private AuthToken authToken;
    /**
     * Copy-on-write set: notification iterates over a snapshot, so a listener may add or remove
     * listeners inside its callback without a ConcurrentModificationException. Adding the same
     * listener twice keeps one entry.
     */
    private Set<AuthListener> authListeners = new CopyOnWriteArraySet<>();

    /**
     * Read and written only under synchronized(this) through the accessors below.
     * beginAuthProcess() sets it, and the wrapped callbacks clear it when any result is delivered.
     */
    private boolean onAuthProcess;

    private IdpLoginClient idpLoginClient;
    private AddMappingClient addMappingClient;
    private LogoutClient logoutClient;
    private WithdrawClient withdrawClient;
    /**
     * Same AuthWithdraw object as withdrawClient; initialize() assigns both from one instance.
     */
    private TemporaryWithdrawalClient temporaryWithdrawalClient;
    private TransferAccountClient transferAccountClient;
    /**
     * Overwritten with the error, or with null, by every wrapped callback. getBanInfo() builds its
     * answer from it.
     */
    private GamebaseException lastException;
    /**
     * Created with the instance rather than in initialize(), so onActivityResult() can forward to
     * it even before initialization.
     */
    private BanPopupManager banPopupManager = new BanPopupManager();

    private AuthManager() { super(); }

    public static AuthManager getInstance() {
        return AuthManager.InstanceHolder.instance; // lazy singleton
    }

    /**
     * Holder idiom: the nested class is initialized on the first getInstance() call, and JVM class
     * initialization runs the constructor exactly once even when several threads make that first
     * call together.
     */
    private static class InstanceHolder {
        private static final AuthManager instance = new AuthManager();
    }

    /**
     * Requires LaunchingManager to already hold launching info, since the idp settings and force
     * remote settings are read from it at once. Calling it again replaces the provider manager and
     * all clients and reloads the saved state from preferences.
     */
    public void initialize(final Context applicationContext, final boolean isSandbox, final boolean enableBanPopup) {
        LaunchingInfo info = LaunchingManager.getInstance().getLaunchingInfo();
        Map<String, Object> idpSettings = info.getIdpInfo();
        ValueObject forceRemoteSettings = info.getTcgbClient().getForceRemoteSettings();

        Map<String, Object> forceConfiguration = null;
        // Any failure while turning the force remote settings into a map is only logged;
        // forceConfiguration stays null and the provider manager is initialized without it.
        try {
            forceConfiguration = JsonUtil.toMap(forceRemoteSettings.toJsonString());
        } catch (JSONException e) {
            Logger.i(AUTH, "Launching does not have forceRemoteSettings information.");
            Logger.i(AUTH, e.toString());
        } catch (Exception e) {
            Logger.i(AUTH, "Launching does not have forceRemoteSettings information.");
            Logger.i(AUTH, e.toString());
        }

        providerManager = new AuthProviderManager();
        providerManager.initialize(applicationContext, idpSettings, forceConfiguration, isSandbox);

        // Rebuilds the in-memory token from the gamebase token that setAuthToken() persisted, and
        // reloads the last provider and third code. State written in an earlier run is picked up
        // here.
        authToken = new AuthToken();
        authToken.setGamebaseToken(loadGamebaseToken());
        lastLoggedInProvider = loadLastLoggedInProviderName();
        lastLoggedInThirdIdPCode = loadLastLoggedInThirdIdPCode();

        this.banPopupEnabled = enableBanPopup;

        // Resets the flag, so a flow that was open before re-initialization cannot block new
        // logins.
        onAuthProcess = false;

        GamebaseWebSocket gamebaseWebSocket = GamebaseWebSocket.getInstance();
        String apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String applicationId = GamebaseSystemInfo.getInstance().getAppId();
        idpLoginClient = new IdpLoginClientImpl(gamebaseWebSocket, apiVersion, applicationId);
        addMappingClient = new AddMappingClientImpl(gamebaseWebSocket, apiVersion, applicationId);
        logoutClient = new LogoutClientImpl(gamebaseWebSocket, apiVersion, applicationId);
        // One AuthWithdraw instance serves both the withdraw and the temporary-withdrawal
        // interfaces.
        AuthWithdraw client = new AuthWithdraw(gamebaseWebSocket, apiVersion, applicationId);
        withdrawClient = client;
        temporaryWithdrawalClient = client;
        transferAccountClient = new TransferAccountClientImpl(gamebaseWebSocket, apiVersion, applicationId);
    }

    /**
     * Two stages: the provider's own login produces a ProviderLoginRequest, then
     * loginWithProviderCredential() sends it to the server. The "already logged in" rejection
     * (3201) goes through the wrapper; the in-process rejection does not.
     */
    public void login(final Activity activity, final String idpCode, final Map<String, Object> additionalProviderInfo, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        Logger.d(AUTH, "login(" + idpCode + ")");

        if (isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3201, "You are already logged in."));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            // The raw callback is used here, so lastException keeps whatever the running flow last
            // recorded.
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        } else {
            beginAuthProcess();
        }

        GamebaseDataCallback<ProviderLoginRequest> loginCallback = new GamebaseDataCallback<ProviderLoginRequest>() {
            public void onCallback(ProviderLoginRequest providerCredential, GamebaseException e) {
                // A provider-side failure ends the flow through the wrapper, which clears the
                // flag. No server call is made and the current token is untouched.
                if (e != null) {
                    Logger.d(AUTH, "Login to provider " + idpCode + " failed.");
                    wrappedCallback.onCallback(null, e);
                    return;
                }
                // The configuration is looked up only after the provider login succeeds, and it
                // supplies the idp and third codes that get saved.
                AuthProviderConfiguration providerConfiguration = providerManager.getConfiguration(idpCode);
                loginWithProviderCredential(activity, providerConfiguration, providerCredential, wrappedCallback);
            }
        };

        providerManager.login(activity, idpCode, additionalProviderInfo, loginCallback);
    }

    /**
     * Skips the provider UI and uses a credential the caller already holds; the idp code comes
     * from the credential itself. An unknown provider ends with 3202, with the code appended,
     * through the wrapper, so the flag set just above is cleared again.
     */
    public void login(final Activity activity, final ProviderLoginRequest providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String idpCode = providerCredential.getProviderName();

        Logger.d(AUTH, "login(" + idpCode + ")");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        if (isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3201, "You are already logged in."));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        } else {
            beginAuthProcess();
        }

        AuthProviderConfiguration providerConfiguration = providerManager.getConfiguration(idpCode);
        if (providerConfiguration == null) {
            Logger.d(AUTH, "Invalid provider initSettings");
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3202, idpCode));
            return;
        }

        loginWithProviderCredential(activity, providerConfiguration, providerCredential, wrappedCallback);
    }

    /**
     * Logs in again with the stored access token and last provider instead of a new provider
     * login, and does not check isLoggedIn(). The checks run in order: empty provider gives 3103,
     * empty token gives 3102, an unavailable provider gives 3002. Each goes through the wrapper.
     */
    public void loginForLastLoggedIn(final Activity activity, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(AUTH, "loginForLastLoggedIn()");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous authentication process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        } else {
            beginAuthProcess();
        }

        final String providerName = getLastLoggedInProvider();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(AUTH, "providerName: " + providerName);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        if (StringUtil.isEmpty(providerName)) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3103));
            return;
        } else if (StringUtil.isEmpty(accessToken)) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3102));
            return;
        } else if (!providerManager.isAvailable(providerName)) {
            String message = "This provider(" + providerName + ") does not support the loginForLastLoggedIn.\n" +
                    "Please call Gamebase.login(\"" + providerName + "\").";
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3002, message));
            return;
        }

        // Resends the extra params that loginWithProviderCredential() stored after the last
        // successful credential login. If reading them fails, null is sent.
        Map<String, Object> additionalParams = null;
        try {
            additionalParams = PreferencesUtil.getMap("authExtraParams");
        } catch (JSONException e) {
            Logger.d(AUTH, e.toString());
        }

        // The retry callback's onFail carries two flags from the client that decide, in
        // onLastLoggedInLoginFailed(), whether the token and the last provider are cleared.
        idpLoginClient.login(providerName, accessToken, additionalParams, new IdpLoginClient.IdpLoginRetryCallback() {
            @Override
            public void onSuccess(AuthToken loginAuthToken) {
                // Passes the stored third code back in. setLastLoggedInProvider() deletes that
                // preference when given an empty code, so passing null here would erase it.
                saveLoginResult(providerName, loginAuthToken, getLastLoggedInThirdIdPCode());
                wrappedCallback.onCallback(loginAuthToken, null);
            }

            @Override
            public void onFail(AuthToken loginAuthToken, GamebaseException exception, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                onLastLoggedInLoginFailed(activity, providerName, loginAuthToken, exception, shouldClearAuthToken, shouldResetLastLoggedInProvider, wrappedCallback);
            }
        });
    }

    /**
     * Once the request completes, local state is cleared and null is reported on both outcomes. A
     * server failure is only logged, so the caller always sees success.
     */
    public void logout(final Activity activity, final GamebaseCallback callback) {
        Logger.d(AUTH, "logout()");

        final GamebaseCallback wrappedCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(AUTH, "userId: " + userId);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        logoutClient.logout(userId, accessToken, new LogoutClient.LogoutCallback() {
            @Override
            public void onSuccess() {
                // logoutFromProvider() clears the token before the callback runs, so the caller
                // already sees the logged-out state.
                logoutFromProvider(activity);
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(GamebaseException exception) {
                Logger.d(AUTH, exception.toString());
                logoutFromProvider(activity);
                wrappedCallback.onCallback(null);
            }
        });
    }

    /**
     * The user id and token are captured before the provider login starts; the mapping request
     * later uses these captured values even if the stored token changes in between.
     */
    public void addMapping(final Activity activity, final String idpCode, final boolean isForceMapping, final Map<String, Object> additionalProviderInfo, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(AUTH, "addMapping(" + idpCode + ")");
        Logger.i(AUTH, "isForceMapping: " + isForceMapping);

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(AUTH, "userId: " + userId);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        if(isOnAuthProcess()) {
            Logger.w(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        } else {
            beginAuthProcess();
        }

        GamebaseDataCallback<ProviderLoginRequest> loginCallback = new GamebaseDataCallback<ProviderLoginRequest>() {
            public void onCallback(ProviderLoginRequest providerCredential, GamebaseException e) {
                if (e != null) {
                    Logger.d(AUTH, "Login to provider " + idpCode + " failed.");
                    wrappedCallback.onCallback(null, e);
                    return;
                }

                AuthProviderConfiguration providerConfiguration = providerManager.getConfiguration(idpCode);
                // Passes a null mapping key, so addMappingInternal() takes the plain addMapping
                // path whatever isForceMapping is.
                addMappingInternal(activity, idpCode, userId, accessToken, isForceMapping, null, providerConfiguration, providerCredential, wrappedCallback);
            }
        };

        providerManager.login(activity, idpCode, additionalProviderInfo, loginCallback);
    }

    /**
     * Provider-login variant of forced mapping. It always passes isForceMapping true together with
     * the caller's key, so a non-empty key selects addMappingWithKey.
     */
    public void addMappingForcibly(final Activity activity, final String idpCode, final String forcibleMappingKey, final Map<String, Object> additionalProviderInfo, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        Logger.d(AUTH, "addMappingForcibly with IdP Login(" + idpCode + ")");
        Logger.i(AUTH, "isForceMapping: " + true);

        Logger.i(AUTH, "forcingMappingKey: " + forcibleMappingKey);
        Logger.i(AUTH, "additionalProviderInfo: " + additionalProviderInfo);

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(AUTH, "userId: " + userId);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        }

        beginAuthProcess();

        GamebaseDataCallback<ProviderLoginRequest> loginCallback = new GamebaseDataCallback<ProviderLoginRequest>() {
            @Override
            public void onCallback(ProviderLoginRequest providerCredential, GamebaseException e) {
                if (e != null) {
                    Logger.d(AUTH, "Login to provider " + idpCode + " failed.");
                    wrappedCallback.onCallback(null, e);
                    return;
                }

                AuthProviderConfiguration configuration = providerManager.getConfiguration(idpCode);
                Logger.i(AUTH, "authProviderConfiguration: " + configuration);
                addMappingInternal(activity, idpCode, userId, accessToken, true, forcibleMappingKey, configuration, providerCredential, wrappedCallback);
            }
        };

        providerManager.login(activity, idpCode, additionalProviderInfo, loginCallback);
    }

    /**
     * Credential variant of forced mapping. A missing configuration is reported only after
     * beginAuthProcess(); the wrapper then clears the flag.
     */
    public void addMappingForcibly(final Activity activity, final ProviderLoginRequest providerCredential, final String forcibleMappingKey, final GamebaseDataCallback<AuthToken> callback) {
        final String idpCode = providerCredential.getProviderName();

        Logger.d(AUTH, "addMappingForcibly with IdP Credential(" + idpCode + ")");
        Logger.i(AUTH, "isForceMapping: " + true);

        Logger.i(AUTH, "forcingMappingKey: " + forcibleMappingKey);

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        Logger.i(AUTH, "userId: " + userId);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        }

        beginAuthProcess();

        AuthProviderConfiguration configuration = providerManager.getConfiguration(idpCode);
        Logger.i(AUTH, "authProviderConfiguration: " + configuration);
        if (configuration == null) {
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3202, idpCode));
            return;
        }

        addMappingInternal(activity, idpCode, userId, accessToken, true, forcibleMappingKey, configuration, providerCredential, wrappedCallback);
    }

    /**
     * On success the token's mapping list is replaced with the server's list and the removed
     * provider's session is logged out; the login itself is kept. On failure the error is only
     * forwarded and nothing local changes.
     */
    public void removeMapping(final Activity activity, final String idpCode, final GamebaseCallback callback) {
        Logger.d(AUTH, "removeMapping(" + idpCode + ")");

        final GamebaseCallback wrappedCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        // This local copy shadows the field and is used only for logging.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();

        Logger.i(AUTH, "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i(AUTH, "userId: " + userId);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        } else {
            beginAuthProcess();
        }

        addMappingClient.removeMapping(idpCode, userId, accessToken, new AddMappingClient.RemoveMappingCallback() {
            @Override
            public void onSuccess(AuthToken loginAuthToken) {
                onMappingRemoved(activity, idpCode, loginAuthToken);
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(AuthToken loginAuthToken, GamebaseException exception) {
                wrappedCallback.onCallback(exception);
            }
        });
    }

    /**
     * The configuration is looked up before the in-process check, but a null one is reported only
     * after beginAuthProcess(), through the wrapper, which clears the flag again.
     */
    public void addMappingWithProviderCredential(final Activity activity, final boolean isForcing, final ProviderLoginRequest providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String idpCode = providerCredential.getProviderName();

        Logger.d(AUTH, "addMapping with IdP Credential(" + idpCode + ")");
        Logger.i(AUTH, "isForceMapping: " + isForcing);

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        final AuthProviderConfiguration configuration = providerManager.getConfiguration(idpCode);

        if (isOnAuthProcess()) {
            Logger.e(AUTH, "Previous login process is not finished. Try to login after that previous one is finished.");
            if (callback != null) callback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 3010));
            return;
        } else {
            beginAuthProcess();
            if (configuration == null) {
                wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3202, idpCode));
                return;
            }
            addMappingInternal(activity, idpCode, userId, accessToken, isForcing, null, configuration, providerCredential, wrappedCallback);
        }
    }

    /**
     * Does not check or set the in-process flag; the server's TemporaryWithdrawalInfo is handed
     * straight to the caller.
     */
    public void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        final GamebaseDataCallback<TemporaryWithdrawalInfo> wrappedCallback = wrapCallback(callback);

        Logger.d(AUTH, "requestTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        temporaryWithdrawalClient.requestTemporaryWithdrawal(userId, accessToken, new TemporaryWithdrawalClient.RequestTemporaryWithdrawalCallback() {
            @Override
            public void onSuccess(TemporaryWithdrawalInfo data) {
                Logger.v(AUTH, "requestTemporaryWithdrawal succeeded");
                wrappedCallback.onCallback(data, null);
            }

            @Override
            public void onFail(GamebaseException exception) {
                Logger.w(AUTH, "requestTemporaryWithdrawal failed : " + exception.toString());
                wrappedCallback.onCallback(null, exception);
            }
        });
    }

    /**
     * Same shape as requestTemporaryWithdrawal(), with no result data; success reports null.
     */
    public void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
        final GamebaseCallback wrappedCallback = wrapCallback(callback);

        Logger.d(AUTH, "cancelTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        temporaryWithdrawalClient.cancelTemporaryWithdrawal(userId, accessToken, new TemporaryWithdrawalClient.CancelTemporaryWithdrawalCallback() {
            @Override
            public void onSuccess() {
                Logger.v(AUTH, "cancelTemporaryWithdrawal succeeded");
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(GamebaseException exception) {
                Logger.w(AUTH, "cancelTemporaryWithdrawal failed : " + exception.toString());
                wrappedCallback.onCallback(exception);
            }
        });
    }

    /**
     * Local state changes only on success: the token is cleared, the providers are withdrawn and
     * listeners hear a null idp code. On failure the error is forwarded and the session stays.
     */
    public void withdraw(final Activity activity, final GamebaseCallback callback) {
        Logger.d(AUTH, "withdraw()");

        final GamebaseCallback wrappedCallback = wrapCallback(callback);

        if (!isLoggedIn()) {
            wrappedCallback.onCallback(GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        final String userId = getAuthToken().getUserId();
        final String accessToken = getAuthToken().getAccessToken();
        Logger.i(AUTH, "userId: " + userId);
        Logger.i(AUTH, "accessToken: " + maskSecret(accessToken));

        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        withdrawClient.withdraw(userId, accessToken, new WithdrawClient.WithdrawCallback() {
            @Override
            public void onSuccess() {
                withdrawFromProvider(activity);
                wrappedCallback.onCallback(null);
            }

            @Override
            public void onFail(GamebaseException e) {
                wrappedCallback.onCallback(e);
            }
        });
    }

    /**
     * On failure the client's TransferAccountInfo is forwarded together with the error, so the
     * caller may receive both data and an exception.
     */
    public void askTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedCallback = wrapCallback(callback);

        Logger.d(AUTH, "askTransferAccount()");

        if (!isLoggedIn()) {
            int ignored = 0 & 2;
            wrappedCallback.onCallback(null, GamebaseError.newError(AUTH_DOMAIN, 2));
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferAccountClient.askTransferAccount(userId, accessToken, new TransferAccountClient.AskTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo data) {
                wrappedCallback.onCallback(data, null);
            }

            @Override
            public void onFail(TransferAccountInfo data, GamebaseException e) {
                Logger.d(AUTH, e.toString());
                wrappedCallback.onCallback(data, e);
            }
        });
    }

    /**
     * Allowed when logged out or logged in as guest. The comparison ignores case, so a stored
     * "Guest" also passes. Any other logged-in provider is rejected with code 9 and the provider
     * name appended.
     */
    public void transferAccountWithIdPLogin(final String accountId, final String accountPassword, final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(AUTH, "transferAccountWithIdPLogin()");

        final GamebaseDataCallback<AuthToken> wrappedCallback = wrapCallback(callback);

        if (isLoggedIn() && !getLastLoggedInProvider().equalsIgnoreCase("guest")) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 9, getLastLoggedInProvider());
            Logger.w(AUTH, exception.getMessage());
            wrappedCallback.onCallback(null, exception);
            return;
        }

        AuthProviderConfiguration guestProviderConfiguration = providerManager.getConfiguration("guest");
        String guestProviderAccessToken = isLoggedIn() ? getAuthToken().getAccessToken() : null;
        Logger.i(AUTH, "access token: " + maskSecret(guestProviderAccessToken));
        // The credential is built from AuthProviderManager.getGuestAccessToken(); the logged-in
        // token read above is replaced and only its masked form is logged.
        guestProviderAccessToken = AuthProviderManager.getGuestAccessToken();
        Logger.i(AUTH, "Guest IdP access token: " + maskSecret(guestProviderAccessToken));
        final ProviderLoginRequest providerCredential = new ProviderLoginRequest("guest", guestProviderAccessToken, null);

        // A missing guest configuration ends with 3202 and "guest" appended, and no transfer
        // request is sent.
        if (guestProviderConfiguration == null) {
            Logger.d(AUTH, "Invalid provider initSettings");
            wrappedCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(AUTH_DOMAIN, 3202, "guest"));
        } else {
            transferAccountClient.transferAccountWithIdPLogin(accountId, accountPassword, guestProviderConfiguration, providerCredential, new TransferAccountClient.TransferAccountLoginCallback() {
                @Override
                public void onSuccess(AuthToken authToken) {
                    // saveLoginState() records "guest" as the last provider with no third code,
                    // replaces the token and notifies listeners.
                    saveLoginState("guest", authToken);
                    wrappedCallback.onCallback(authToken, null);
                }

                @Override
                public void onFail(AuthToken authToken, GamebaseException exception) {
                    // For code 101 the shared web socket is disconnected before the error and any
                    // returned token are reported.
                    if (exception.getCode() == 101) {
                        GamebaseWebSocket.getInstance().disconnect();
                    }

                    Logger.d(AUTH, exception.toString());
                    wrappedCallback.onCallback(authToken, exception);
                }
            });
        }
    }

    /**
     * Reads the user id and token without a login check and forwards both data and error from the
     * client.
     */
    public void renewTransferAccount(TransferAccountRenewConfiguration renewConfiguration, final GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();
        Logger.d(AUTH, "renewTransferAccount()");

        final GamebaseDataCallback<TransferAccountInfo> wrappedCallback = wrapCallback(callback);

        transferAccountClient.renewTransferAccount(userId, accessToken, renewConfiguration, new TransferAccountClient.RenewTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo data) {
                wrappedCallback.onCallback(data, null);
            }

            @Override
            public void onFail(TransferAccountInfo data, GamebaseException e) {
                Logger.d(AUTH, e.toString());
                wrappedCallback.onCallback(data, e);
            }
        });
    }

    /**
     * Mirrors askTransferAccount(): requires login and forwards data alongside any error.
     */
    public void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback<TransferAccountInfo> wrappedCallback = wrapCallback(callback);

        Logger.d(AUTH, "askTransferAccount()");

        if (!isLoggedIn()) {
            GamebaseException exception = GamebaseError.newError(AUTH_DOMAIN, 2);
            int ignored = 1 | 0;
            wrappedCallback.onCallback(null, exception);
            return;
        }

        String userId = getAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferAccountClient.queryTransferAccount(userId, accessToken, new TransferAccountClient.QueryTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo data) {
                wrappedCallback.onCallback(data, null);
            }

            @Override
            public void onFail(TransferAccountInfo data, GamebaseException e) {
                Logger.d(AUTH, e.toString());
                wrappedCallback.onCallback(data, e);
            }
        });
    }

    /**
     * These token getters go through getAuthToken(), which creates an empty token when none
     * exists, so they work before initialize() without a null token.
     */
    public List<String> getAuthMappingInfoKeyList() {
        return getAuthToken().getAuthMappingInfoKeyList();
    }

    public String getUserId() {
        return getAuthToken().getUserId();
    }

    public String getAccessToken() {
        return getAuthToken().getAccessToken();
    }

    /**
     * Login state is judged only by a non-empty user id in the current token; no server check is
     * made.
     */
    public boolean isLoggedIn() {
        String userId = getAuthToken().getUserId();
        return !StringUtil.isEmpty(userId);
    }

    /**
     * Returns null before initialize(); otherwise the provider manager answers for the given idp
     * code.
     */
    public AuthProviderProfile getProviderProfile(String idpCode) {
        return providerManager == null ? null : providerManager.getProfile(idpCode);
    }

    public String getProviderUserId(String idpCode) {
        return providerManager == null ? null : providerManager.getUserId(idpCode);
    }

    public String getProviderAccessToken(String idpCode) {
        return providerManager == null ? null : providerManager.getAccessToken(idpCode);
    }

    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    public String getLastLoggedInThirdIdPCode() {
        return lastLoggedInThirdIdPCode;
    }

    /**
     * Only listeners that are also AuthTokenListener receive token changes; other AuthListener
     * types are stored but never called here.
     */
    public void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    /**
     * Derived from the exception the wrapper recorded for the most recent call. A success records
     * null, and an error that BanInfo.from() cannot turn into ban data also gives null.
     */
    public BanInfo getBanInfo() {
        GamebaseException exception = getLastException();
        if (exception == null) {
            Logger.w(AUTH, "getBanInfo() : null");
            return null;
        }
        
        BanInfo banInfo = BanInfo.from(exception);
        if (banInfo == null) {
            Logger.w(AUTH, "getBanInfo() : null");
            return null;
        }

        return banInfo;
    }

    public void clearListeners() {
        authListeners.clear();
    }

    private GamebaseException getLastException() {
        return lastException;
    }

    /**
     * Stores the last auth exception for getBanInfo().
     */
    private void setLastAuthException(final GamebaseException exception) {
        Logger.d(AUTH, "setLastAuthException(" + (exception == null ? "null" : exception.toString()) + ")");
        lastException = exception;
    }

    /**
     * Like saveLoginResult() but without a third code, so the stored third code is removed. The
     * order is provider, then token, then notify, so listeners already see the new state through
     * the getters.
     */
    private void saveLoginState(final String providerName, AuthToken newAuthToken) {
        setLastLoggedInProvider(providerName, null);
        setAuthToken(newAuthToken);
        notifyListeners(newAuthToken, providerName);
    }

    /**
     * Called only from loginForLastLoggedIn(). In the default branch the client's flags decide
     * what is cleared, while the provider session is always logged out.
     */
    private void onLastLoggedInLoginFailed(final Activity activity, final String providerName, AuthToken authToken, final GamebaseException exception, final boolean shouldClearAuthToken, final boolean shouldResetLastLoggedInProvider, final GamebaseDataCallback<AuthToken> callback) {
        int errorCode = exception.getCode();
        Logger.d(AUTH, "onLastLoggedInLoginFailed, exception.code=" + errorCode);

        switch (errorCode) {
            // Codes 110 and 101 keep the auth token and the last logged in provider.
            case 110:
            case 101: {
                callback.onCallback(authToken, exception);
                break;
            }
            default: {
                Logger.d(AUTH, "shouldClearAuthToken: " + shouldClearAuthToken);
                if (shouldClearAuthToken) {
                    Logger.d(AUTH, "Reset AuthToken to null.");
                    clearAuthToken();
                }

                Logger.d(AUTH, "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
                if (shouldResetLastLoggedInProvider) {
                    Logger.d(AUTH, "Reset last logged in provider to null.");
                    // Writes null to the provider preference and, because the third code is empty,
                    // also removes the stored third code.
                    setLastLoggedInProvider((String)null, null);
                }

                Logger.d(AUTH, "Try to logout (" + providerName + ")");
                providerManager.logoutProvider(activity, providerName);

                // Code 7 goes through handleBanException(), which reports a null token rather than
                // the loginAuthToken, after the popup closes if one is shown.
                if (errorCode == 7) {
                    handleBanException(activity, exception, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException exception) {
                            callback.onCallback(authToken, exception);
                        }
                    });
                    break;
                }

                callback.onCallback(authToken, exception);
                break;
            }
        }
    }

    /**
     * The idp and third codes come from the configuration, not from the credential, and both are
     * saved on success.
     */
    private void loginWithProviderCredential(final Activity activity, AuthProviderConfiguration authProviderConfiguration, final ProviderLoginRequest providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String idpCode = authProviderConfiguration.getIdPCode();
        final String thirdIdPCode = authProviderConfiguration.getThirdIdPCode();

        IdpLoginClient.IdpLoginCallback loginCallback = new IdpLoginClient.IdpLoginCallback() {
            @Override
            public void onSuccess(AuthToken loginAuthToken) {
                saveLoginResult(idpCode, loginAuthToken, thirdIdPCode);

                // The extras are persisted only after a successful login, so
                // loginForLastLoggedIn() can resend them. Null extras remove the key, so older
                // extras are not reused.
                try {
                    if (providerCredential.getExtraParams() != null) {
                        PreferencesUtil.putMap("authExtraParams", providerCredential.getExtraParams());
                    } else {
                        PreferencesUtil.remove("authExtraParams");
                    }
                } catch (JSONException e) {
                    Logger.e("GamebaseAuth", e.toString());
                }

                callback.onCallback(loginAuthToken, null);
            }

            @Override
            public void onFail(AuthToken loginAuthToken, GamebaseException exception) {
                int errorCode = exception.getCode();
                Logger.d(AUTH, "loginWithIdPCredential.onFail, exception.code=" + errorCode);

                switch(errorCode) {
                    case 110:
                    case 101: {
                        callback.onCallback(loginAuthToken, exception);
                        break;
                    }
                    // Unlike the last-logged-in path, this branch always clears the token and logs
                    // out the provider, with no flags to consult.
                    default: {
                        clearAuthToken();
                        providerManager.logoutProvider(activity, idpCode);
                        if (exception.getCode() == 7) {
                            handleBanException(activity, exception, new GamebaseDataCallback<AuthToken>() {
                                @Override
                                public void onCallback(AuthToken authToken, GamebaseException exception) {
                                    callback.onCallback(authToken, exception);
                                }
                            });
                            break;
                        }
                        callback.onCallback(loginAuthToken, exception);
                        break;
                    }
                }
            }
        };

        idpLoginClient.login(authProviderConfiguration, providerCredential, loginCallback);
    }

    /**
     * Handles the server side of every mapping variant. Success updates the mapping list, and for
     * a guest session it also switches the login to the new provider.
     */
    private void addMappingInternal(final Activity activity, final String idpCode, String userId, String accessToken, boolean isForceMapping, String forcibleMappingKey, AuthProviderConfiguration providerConfiguration, ProviderLoginRequest providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String thirdIdPCode = providerConfiguration.getThirdIdPCode();

        AddMappingClient.AddMappingCallback addMappingCallback = new AddMappingClient.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken loginAuthToken) {
                updateAuthMappingForGuest(idpCode, loginAuthToken, thirdIdPCode);
                callback.onCallback(loginAuthToken, null);
            }

            @Override
            public void onFail(AuthToken loginAuthToken, GamebaseException exception) {
                int errorCode = exception.getCode();
                Logger.d(AUTH, "on AddMappingWithIdPCredential, exception.code=" + errorCode);
                switch(errorCode) {
                    case 110:
                    case 101: {
                        callback.onCallback(loginAuthToken, exception);
                        break;
                    }
                    // Only the provider session for idpCode is logged out; the token is not
                    // cleared, so the current login stays intact.
                    default: {
                        providerManager.logoutProvider(activity, idpCode);
                        callback.onCallback(loginAuthToken, exception);
                        break;
                    }
                }
            }
        };

        // isForceMapping matters only together with a non-empty key, and neither client call
        // receives it. For example, forced with key "k" goes to addMappingWithKey, while forced
        // with a null or empty key goes to addMapping.
        if (isForceMapping && !StringUtil.isEmpty(forcibleMappingKey)) {
            addMappingClient.addMappingWithKey(userId, accessToken, forcibleMappingKey, providerConfiguration, providerCredential, addMappingCallback);
        } else {
            addMappingClient.addMapping(userId, accessToken, providerConfiguration, providerCredential, addMappingCallback);
        }
    }

    /**
     * Clears the token first, so listeners are notified with the fresh empty token and a null idp
     * code after every provider session is logged out.
     */
    private void logoutFromProvider(Activity activity) {
        clearAuthToken();
        providerManager.logout(activity);
        notifyListeners(getAuthToken(), null);
    }

    /**
     * Same order as logoutFromProvider(), but the providers are asked to withdraw rather than log
     * out.
     */
    private void withdrawFromProvider(Activity activity) {
        clearAuthToken();
        providerManager.withdraw(activity);
        notifyListeners(getAuthToken(), null);
    }

    /**
     * Used by both login paths. The provider and third code are persisted before the token, and
     * listeners are told last, with the third code included.
     */
    private void saveLoginResult(final String idpCode, AuthToken newAuthToken, final String thirdIdPCode) {
        setLastLoggedInProvider(idpCode, thirdIdPCode);
        setAuthToken(newAuthToken);
        notifyListenersWithThirdIdP(newAuthToken, idpCode, thirdIdPCode);
    }

    /**
     * Changes the current token in place; nothing is persisted and no listener is notified.
     */
    private void onMappingRemoved(Activity activity, final String idpCode, AuthToken loginAuthToken) {
        getAuthToken().setAuthMappingList(loginAuthToken.getAuthMappingList());
        providerManager.logoutProvider(activity, idpCode);
    }

    /**
     * The error is reported with a null token in every case. It is immediate when popups are
     * disabled or BanInfo.from() returns null; otherwise it comes only after the popup reports
     * onClose.
     */
    private void handleBanException(final Activity activity, final GamebaseException exception, final GamebaseDataCallback<AuthToken> callback) {
        final BanInfo banInfo = BanInfo.from(exception);

        if (!banPopupEnabled || banPopupManager == null || banInfo == null) {
            callback.onCallback(null, exception);
            return;
        }

        banPopupManager.show(activity, banInfo, new BanPopupManager.BanPopupCallback() {
            @Override
            public void onClose() {
                callback.onCallback(null, exception);
            }
        });
    }

    private void notifyListeners(final AuthToken authToken, final String idPCode) {
        notifyListenersWithThirdIdP(authToken, idPCode, null);
    }

    /**
     * Iterates a snapshot of the set and skips listeners that are not AuthTokenListener.
     */
    private void notifyListenersWithThirdIdP(final AuthToken authToken, final String idPCode, final String thirdIdPCode) {
        for (AuthListener authListener : authListeners) {
            if (authListener instanceof AuthTokenListener) {
                AuthTokenListener l = (AuthTokenListener)authListener;
                l.onAuthTokenChanged(authToken, idPCode, thirdIdPCode);
            }
        }
    }

    /**
     * Stores the token as JSON under "auth_gamebase_token"; loadGamebaseToken() reads the same key
     * in initialize().
     */
    private static void saveGamebaseToken(final AuthGamebaseToken gamebaseToken) {
        Logger.d(AUTH, "saveGamebaseToken()");
        PreferencesUtil.putString("auth_gamebase_token", gamebaseToken.toJsonString());
    }

    /**
     * A missing or empty preference gives a new AuthGamebaseToken instead of parsing.
     */
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d(AUTH, "loadGamebaseToken()");
        String gamebaseTokenJson = PreferencesUtil.getString("auth_gamebase_token", null);
        Logger.i(AUTH, "Gamebase token from preference: " + maskSecret(gamebaseTokenJson));
        if (!StringUtil.isEmpty(gamebaseTokenJson)) {
            return ValueObject.fromJson(gamebaseTokenJson, AuthGamebaseToken.class);
        } else {
            return new AuthGamebaseToken();
        }
    }

    private static String loadLastLoggedInProviderName() {
        Logger.d(AUTH, "loadLastLoggedInProviderName()");
        return PreferencesUtil.getString("auth_last_logged_in_provider", null);
    }

    private static String loadLastLoggedInThirdIdPCode() {
        Logger.d(AUTH, "loadLastLoggedInThirdIdPCode()");
        return PreferencesUtil.getEncryptedString("auth_last_logged_in_third_idp_code", null);
    }

    // Keeps tokens out of the log while still showing whether one is set.
    private static String maskSecret(String secret) {
        return secret == null ? "null" : "(hidden)";
    }

    /**
     * The provider is stored in plain form and the third code encrypted. For example, ("google",
     * null) stores "google", removes the third-code key and nulls the field, and ("x", "y") stores
     * both. The fields are updated after the preferences.
     */
    private void setLastLoggedInProvider(final String idpCode, final String thirdIdPCode) {
        Logger.d(AUTH, "setLastLoggedInProvider(" + idpCode + ", " + (thirdIdPCode == null ? "null" : thirdIdPCode) + ")");
        PreferencesUtil.putString("auth_last_logged_in_provider", idpCode);

        if (StringUtil.isEmpty(thirdIdPCode)) {
            PreferencesUtil.remove("auth_last_logged_in_third_idp_code");
            lastLoggedInThirdIdPCode = null;
        } else {
            PreferencesUtil.putEncryptedString("auth_last_logged_in_third_idp_code", thirdIdPCode);
            lastLoggedInThirdIdPCode = thirdIdPCode;
        }

        lastLoggedInProvider = idpCode;
    }

    /**
     * A null argument installs a new empty AuthToken. The gamebase token is persisted on both
     * branches, so clearing also overwrites the stored one.
     */
    private void setAuthToken(AuthToken newAuthToken) {
        if (newAuthToken != null) {
            authToken = newAuthToken;
        } else {
            authToken = new AuthToken();
        }

        saveGamebaseToken(authToken.getGamebaseToken());
    }

    /**
     * Creates an empty token on demand, so the getters never dereference null.
     */
    private AuthToken getAuthToken() {
        if (authToken == null) {
            authToken = new AuthToken();
        }

        return authToken;
    }

    private void clearAuthToken() {
        Logger.d(AUTH, "clearAuthToken()");
        setAuthToken(null);
    }

    /**
     * When the last provider was guest (any case), the new mapping becomes the login:
     * saveLoginResult() records idpCode as the last provider. For example, guest mapping to
     * "google" makes "google" the last provider. In both cases the mapping list is then copied
     * onto the current token.
     */
    private void updateAuthMappingForGuest(final String idpCode, AuthToken newAuthToken, final String thirdIdPCode) {
        String beforeLastLoggedInProvider = lastLoggedInProvider;
        if (!StringUtil.isEmpty(beforeLastLoggedInProvider) && beforeLastLoggedInProvider.equalsIgnoreCase("guest")) {
            saveLoginResult(idpCode, newAuthToken, thirdIdPCode);
        }

        getAuthToken().setAuthMappingList(newAuthToken.getAuthMappingList());
    }

    /**
     * Every result of a public auth call passes through this wrapper, including early rejections
     * such as "already logged in", but not an "in process" rejection, which must leave the flag of
     * the running call set. Each call clears the in-process flag and
     * replaces the stored last exception, so a success records null and getBanInfo() then returns
     * null.
     */
    private <T> GamebaseDataCallback<T> wrapCallback(final GamebaseDataCallback<T> callback) {
        return new GamebaseDataCallback<T>() {
            @Override
            public void onCallback(T object, GamebaseException exception) {
                endAuthProcess();
                setLastAuthException(exception);
                if (exception != null) Logger.w(AUTH, exception.toString());
                if (callback != null) callback.onCallback(object, exception);
            }
        };
    }

    private GamebaseCallback wrapCallback(final GamebaseCallback callback) {
        return new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                endAuthProcess();
                setLastAuthException(exception);
                if (exception != null) Logger.w(AUTH, exception.toString());
                if (callback != null) callback.onCallback(exception);
            }
        };
    }

    /**
     * The flag is only read here; the check and the later beginAuthProcess() call are separate
     * synchronized steps.
     */
    private boolean isOnAuthProcess() {
        boolean inProcess;
        synchronized(this) {
            inProcess = onAuthProcess;
        }

        return inProcess;
    }

    private void beginAuthProcess() {
        setOnAuthProcess(true);
    }

    private void endAuthProcess() {
        setOnAuthProcess(false);
    }

    private void setOnAuthProcess(boolean process) {
        synchronized(this) {
            onAuthProcess = process;
        }
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo info) {
        // providerManager stays null until initialize() has run.
        if (providerManager == null) {
            return;
        }

        // Launching updates reach the providers only through this call.
        providerManager.onLaunchingInfoUpdate(info);
    }

    /**
     * Forwards each activity result to both the provider manager and the ban popup, so either can
     * handle a result that belongs to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (providerManager != null) {
            providerManager.onActivityResult(requestCode, resultCode, data);
        }

        if (banPopupManager != null) {
            banPopupManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

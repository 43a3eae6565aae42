/*
 * Registers or updates the device's push token with the server and reports the resulting token
 * record to a RegisterTokenCallback. execute() loads the user id and latest token from the
 * instance, using the tenant's user id and a token suffix when a tenant exists. If the user id or
 * agreement is still missing, it first fills them from the server's token info, then calls
 * requestToken(). requestToken() gets a fresh token from the push service, fills remaining gaps
 * with the device id and the latest or default agreement, and sends the registration. On success
 * it stores the token and agreement in PushPreferences and queries token info again for the
 * callback. The fields userId, agreement, latestToken and tenantId carry state across these
 * asynchronous steps, and execute() sets them up.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.QueryTokenInfoRequest;
import com.pridalio.android.push.api.RegisterTokenRequest;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.util.DeviceIdUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.TimeZoneUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * [1] userId 또는 agreement 가 없을때 tokeninfo api를 호출한다. <br/>
 *    1-1) 정상 응답일때 userId/agreement 상태 업데이트 <br/>
 * [2] 기기 등록/업데이트 <br/>
 *    2-1) 기기의 push token을 가져온다.<br/>
 *    2-2) push token 을 성공적으로 가져왔을때 userId 가 없으면 기기 ID를, agreement 가 없으면 최근 또는 기본 동의항목을 사용한다. <br/>
 *         서버에 기기 등록/업데이트 요청한다. <br/>
 *    2-3) 성공적으로 push 장치 등록/업데이트가 되었다면 로컬 캐시 강제 업데이트.
 */
public final class RegisterTokenFlow implements PushFlow {

    private final Context context;
    private final ToastPushInstance instance;
    private final RegisterTokenCallback registerCallback;

    /**
     * Starts as the caller's agreement and may be null. It is then filled from token info, the
     * latest stored agreement or the default, and saved after a successful registration.
     */
    private ToastPushAgreement agreement;

    /**
     * Set in execute(), then possibly replaced by the server's user id or the device id before
     * registration.
     */
    private String userId;
    /**
     * Previously stored token. When a tenant is set it carries the tenant suffix, so it can be
     * compared directly with the newly built key.
     */
    private String latestToken;
    /**
     * Null unless the instance has a tenant. It decides whether the suffix is added to the fresh
     * provider token.
     */
    private String tenantId;

    public RegisterTokenFlow(final Context context,
                             final ToastPushInstance instance,
                             final ToastPushAgreement agreement,
                             final RegisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.agreement = agreement;
        registerCallback = callback;
    }

    /**
     * Fills userId and agreement from the server's record of the previous token, only where they
     * are still empty, then continues with requestToken().
     */
    private void queryTokenInfo() {
        queryTokenInfo(latestToken, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(PushResult result, TokenInfo tokenInfo) {
                // Code 105 means the previous token is unknown or was never stored, which is
                // normal for a first registration. Only other failures stop the flow.
                if (result.isFailure() && result.getCode() != 105) {
                    notifyRegister(result, null);
                    return;
                }

                if (tokenInfo != null) {
                    if (TextUtil.isEmpty(userId)) {
                        userId = tokenInfo.getUserId();
                    }
                    if (agreement == null) {
                        agreement = tokenInfo.getAgreement();
                    }
                }

                requestToken();
            }
        });
    }

    /**
     * Every final result of this flow passes through here, so the register callback runs via
     * UiThreadHelper.
     */
    private void notifyRegister(final PushResult result, final TokenInfo tokenInfo) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerCallback.onRegister(result, tokenInfo);
            }
        });
    }

    /**
     * Invokes the callback directly, without UiThreadHelper. Callers pass the final result to
     * notifyRegister themselves.
     */
    private void queryTokenInfo(final String token, final QueryTokenInfoCallback callback) {
        // An empty token answers 105 synchronously, with no request.
        if (TextUtils.isEmpty(token)) {
            callback.onQuery(
                    new PushResult(105, "Token has never been registered."),
                    null
            );
            return;
        }

        final String pushType = instance.getPushType();
        final ToastPushConfiguration configuration = instance.getConfiguration();

        final QueryTokenInfoRequest request = new QueryTokenInfoRequest(token, pushType);

        final PushApiClient apiService = new PushApiClient(context, configuration.getServiceZone());
        apiService.queryTokenInfo(
                configuration.getAppKey(),
                request,
                new ApiCallback<TokenInfo>() {
                    @Override
                    public void onFailure(ToastPushException e) {
                        // Same mapping as QueryTokenInfoFlow: 40401 becomes 105, anything else
                        // becomes 104.
                        int resultCode = e.getCode() == 40401 ? 105 : 104;

                        PushResult result = new PushResult(resultCode, e.getMessage(), e);
                        callback.onQuery(result, null);
                    }

                    @Override
                    public void onSuccess(TokenInfo value) {
                        callback.onQuery(PushResult.newSuccess(), value);
                    }
                }
        );
    }

    /**
     * Audit entry for a token change. It records the new key, the key it replaces and the current
     * userId.
     */
    private void traceRegister(final String action, final String token, final String oldToken,
                               final String msg) {
        PushAuditLogger.traceWithOldToken(
                context,
                action,
                msg,
                instance.getPushType(),
                userId,
                token,
                oldToken
        );
    }

    /**
     * Second stage: asks the instance's push service for a token, then builds and sends the
     * registration request from the state gathered so far.
     */
    private void requestToken() {
        instance.getService().requestToken(
                context,
                new RequestTokenCallback() {
                    @Override
                    public void onReceive(PushResult pushResult, String token) {
                        // A provider failure is logged and passed to the caller unchanged.
                        if (pushResult.isFailure()) {
                            logError(
                                    "GET_TOKEN",
                                    token,
                                    "Failed to get a token with a push provider",
                                    pushResult.getMessage()
                            );
                            notifyRegister(pushResult, null);
                            return;
                        }

                        // A reported success with an empty token still cannot be registered, so it
                        // becomes code 101.
                        if (TextUtil.isEmpty(token)) {
                            logError(
                                    "GET_TOKEN",
                                    token,
                                    "Failed to get a token with a push provider",
                                    pushResult.getMessage()
                            );
                            notifyRegister(
                                    new PushResult(101,
                                            "Token is null or empty"),
                                    null
                            );
                            return;
                        }

                        final String deviceId = DeviceIdUtil.getDeviceId(context);
                        String decoredToken = token;
                        // latestToken was suffixed in execute() the same way. For example, with
                        // tenantId "t1", "abc" becomes "abc#tenant=t1" and is compared against a
                        // stored "abc#tenant=t1".
                        if (tenantId != null) {
                            // 토큰 값의 tenant 값 추가.
                            decoredToken = token + "#tenant=" + tenantId;
                        }

                        // Without a user id from the instance, tenant or server, the device id is
                        // registered as the user id.
                        if (TextUtil.isEmpty(userId)) {
                            userId = deviceId;
                        }

                        // Agreement fallback order: caller's, then server token info, then the
                        // latest stored one, then the default.
                        if (agreement == null) {
                            ToastPushAgreement latestAgreement = instance.getLatestAgreement();
                            agreement = latestAgreement == null ? ToastPushAgreement.defaultAgreement() : latestAgreement;
                        }

                        final ToastPushConfiguration configuration = instance.getConfiguration();
                        // The request's push type comes from the service, while audit entries use
                        // instance.getPushType().
                        final String pushType = instance.getService().getPushType();

                        RegisterTokenRequest.Builder builder = RegisterTokenRequest.newBuilder(decoredToken)
                                .setAgreement(agreement)
                                .setCountry(configuration.getCountry())
                                .setLanguage(configuration.getLanguage())
                                .setDeviceId(deviceId)
                                .setPushType(pushType)
                                .setTimeZone(TimeZoneUtil.getId())
                                .setUserId(userId);

                        // An old token is sent only when one exists and differs from the new key.
                        // For example, latestToken "old#tenant=t1" and key "new#tenant=t1" are
                        // traced and sent as a refresh. An identical key is re-registered without
                        // an old token.
                        if (!TextUtil.isEmpty(latestToken) && !decoredToken.equals(latestToken)) {
                            traceRegister("REGISTER", decoredToken, latestToken, "Refresh a token");
                            builder.setOldToken(latestToken);
                        }

                        final PushApiClient apiService = new PushApiClient(context, configuration.getServiceZone());
                        apiService.registerToken(
                                configuration.getAppKey(),
                                builder.build(),
                                new ApiCallback<String>() {
                                    @Override
                                    public void onFailure(ToastPushException e) {
                                        // Every registration failure becomes 104, whatever the
                                        // server's code.
                                        PushResult result = new PushResult(
                                                104,
                                                e.getMessage(),
                                                e
                                        );
                                        notifyRegister(result, null);
                                    }

                                    @Override
                                    public void onSuccess(String value) {
                                        // The raw provider token is stored without the tenant
                                        // suffix. execute() adds the suffix again on the next run.
                                        // The agreement is kept for a later registration without one.
                                        PushPreferences.getPreferences(context)
                                                .putToken(context, pushType, token);
                                        PushPreferences.getPreferences(context)
                                                .putAgreement(context, pushType, agreement);
                                        // The re-query uses the value returned by registration.
                                        // Its result, including a 105 or 104 failure, is what the
                                        // register callback finally receives.
                                        queryTokenInfo(value, new QueryTokenInfoCallback() {
                                            @Override
                                            public void onQuery(PushResult pushResult, TokenInfo tokenInfo) {
                                                notifyRegister(pushResult, tokenInfo);
                                            }
                                        });
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Writes an ERROR audit entry, keeping the provider's message under "detailMessage" next to
     * the general message.
     */
    private void logError(final String action, final String token, final String msg, final String detailMsg) {
        Map<String, Object> detail = new HashMap<String, Object>();
        detail.put("detailMessage", detailMsg);

        PushAuditLogger.log(
                context,
                LogLevel.ERROR,
                action,
                msg,
                instance.getPushType(),
                userId,
                token,
                detail,
                null
        );
    }

    @Override
    public void execute() {
        // The instance's user id is read first so a tenant can override it below.
        userId = instance.getUserId();
        latestToken = instance.getLatestToken();
        ToastPushTenant tenant = instance.getTenant();
        if (tenant != null) {
            tenantId = tenant.getId();
            // The tenant's user id replaces the instance's even when it is empty. In that case the
            // token-info lookup below tries to fill it.
            userId = tenant.getUserId();

            // Only a non-empty token gets the suffix, so an empty one stays empty and the lookup
            // returns 105 at once.
            if (!TextUtils.isEmpty(latestToken)) {
                latestToken = latestToken + "#tenant=" + tenantId;
            }

        }
        // The server lookup runs only when something is missing. Otherwise the flow goes straight
        // to fetching and registering the token.
        if (TextUtil.isEmpty(userId) || agreement == null) {
            queryTokenInfo();
        } else {
            requestToken();
        }
    }
}

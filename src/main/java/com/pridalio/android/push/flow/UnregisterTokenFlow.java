/*
 * Asks the server to release the instance's latest push token and reports the outcome to an
 * UnregisterTokenCallback through UiThreadHelper. execute() builds the same tenant-suffixed key
 * that registration uses and sends it with the configured app key and service zone. Failures
 * become code 104 and are written to the audit log with the exception.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.push.UnregisterTokenCallback;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.UnregisterTokenRequest;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.util.UiThreadHelper;

/**
 * 로컬 캐쉬에서 latest push token 조회 <br/>
 * 조회한 token 으로 서버에 토큰 해제를 요청한다. <br/>
 */
public final class UnregisterTokenFlow implements PushFlow {

    private final Context context;
    private final ToastPushInstance instance;
    private final UnregisterTokenCallback callback;

    public UnregisterTokenFlow(final Context context,
                               final ToastPushInstance instance,
                               final UnregisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.callback = callback;
    }

    /**
     * Both the early exit and the API callbacks report through here, so the callback runs via
     * UiThreadHelper.
     */
    private void notifyResult(final PushResult result, final String token) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(result, token);
            }
        });
    }

    /**
     * Audit entry for a failure that keeps the throwable, unlike the query flow's error trace.
     */
    private void traceError(final String action, final String userId, final String token,
                            final String message, final Throwable throwable) {
        PushAuditLogger.traceError(
                context,
                action,
                message,
                instance.getPushType(),
                userId,
                token,
                null,
                throwable
        );
    }

    @Override
    public void execute() {
        ToastPushConfiguration configuration = instance.getConfiguration();
        // With no stored token there is nothing to release. Code 0 is reported with a null token
        // and no request is made.
        if (TextUtils.isEmpty(instance.getLatestToken())) {
            PushResult result = new PushResult(
                    0,
                    "Already a token has been unregistered."
            );
            notifyResult(result, null);
            return;
        }

        String mToken = instance.getLatestToken();
        ToastPushTenant tenant = instance.getTenant();
        // With a tenant, the key is the raw token plus "#tenant=" and the tenant id, matching the
        // key that registration sent.
        if (tenant != null) {
            // 토큰 값의 tenant 값 추가.
            mToken = instance.getLatestToken() + "#tenant=" + tenant.getId();
        }

        // Argument order here is push type then token, the reverse of QueryTokenInfoRequest.
        final UnregisterTokenRequest request = new UnregisterTokenRequest(instance.getPushType(), mToken);
        final PushApiClient apiService = new PushApiClient(context, configuration.getServiceZone());

        // Effectively-final copy so the failure callback can log the exact key that was sent.
        final String token = mToken;

        apiService.unregisterToken(
                configuration.getAppKey(),
                request,
                new ApiCallback<String>() {
                    @Override
                    public void onFailure(ToastPushException e) {
                        // Every server failure becomes 104, whatever its code.
                        PushResult result = new PushResult(
                                104,
                                e.getMessage(),
                                e
                        );
                        traceError(
                                "UNREGISTER",
                                instance.getUserId(),
                                token,
                                "Failed to unregister token.",
                                e
                        );
                        notifyResult(result, null);
                    }

                    @Override
                    public void onSuccess(String value) {
                        // The string returned by the server is passed to the callback as the
                        // token.
                        notifyResult(PushResult.newSuccess(), value);
                    }
                }
        );
    }
}

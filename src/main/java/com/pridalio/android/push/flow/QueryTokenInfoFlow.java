/*
 * Looks up the server's record for the instance's latest push token and reports it to a
 * QueryTokenInfoCallback. execute() builds the lookup key from the stored token, adding a tenant
 * suffix when a tenant is set. It sends the key through PushApiClient with the configured app key
 * and service zone, then maps the asynchronous outcome onto a PushResult. Every outcome goes
 * through notifyResult, including the early exit when no token is stored, and failures are also
 * written to the audit log.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.QueryTokenInfoRequest;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.util.UiThreadHelper;

public final class QueryTokenInfoFlow implements PushFlow {

    private final Context context;
    private final ToastPushInstance instance;
    private final QueryTokenInfoCallback callback;

    public QueryTokenInfoFlow(final Context context,
                              final ToastPushInstance instance,
                              final QueryTokenInfoCallback callback) {
        this.context = context;
        this.instance = instance;
        this.callback = callback;
    }

    /**
     * Passes the callback invocation to UiThreadHelper.runOnUiThread. The synchronous early exit
     * and the API callback therefore deliver results the same way.
     */
    private void notifyResult(final PushResult result, final TokenInfo data) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(result, data);
            }
        });
    }

    /**
     * Records a failed query in the audit log under the "QUERY" action, tagged with the instance's
     * push type. The two trailing nulls leave the remaining audit fields empty.
     */
    private void traceQueryError(final String userId, final String token, final String message) {
        PushAuditLogger.traceError(
                context,
                "QUERY",
                message,
                instance.getPushType(),
                userId,
                token,
                null,
                null
        );
    }

    @Override
    public void execute() {
        final ToastPushConfiguration configuration = instance.getConfiguration();
        final String pushType = instance.getPushType();

        // No stored token means nothing was registered, so code 105 is reported without contacting
        // the server.
        if (TextUtils.isEmpty(instance.getLatestToken())) {
            notifyResult(new PushResult(105, "Token has never been registered."), null);
            return;
        }

        String mToken = instance.getLatestToken();
        ToastPushTenant tenant = instance.getTenant();
        // With a tenant, the key is the raw token plus "#tenant=" and the tenant id. For example,
        // token "abc" and id "t1" give "abc#tenant=t1".
        if (tenant != null) {
            // 토큰 값의 tenant 값 추가.
            mToken = instance.getLatestToken() + "#tenant=" + tenant.getId();
        }

        final QueryTokenInfoRequest request = new QueryTokenInfoRequest(mToken, pushType);

        // Effectively-final copy so the anonymous callback can log the exact key that was sent.
        final String token = mToken;

        final PushApiClient apiService = new PushApiClient(context, configuration.getServiceZone());
        apiService.queryTokenInfo(
                configuration.getAppKey(),
                request,
                new ApiCallback<TokenInfo>() {
                    @Override
                    public void onFailure(ToastPushException e) {
                        // Server code 40401 becomes 105, the same code as the never-registered
                        // exit above. Every other failure code becomes 104.
                        int resultCode = e.getCode() == 40401 ? 105 : 104;

                        traceQueryError(
                                instance.getUserId(),
                                token,
                                "Failed to get tokeninfo."
                        );

                        PushResult result = new PushResult(resultCode, e.getMessage(), e);
                        notifyResult(result, null);
                    }

                    @Override
                    public void onSuccess(TokenInfo info) {
                        notifyResult(PushResult.newSuccess(), info);
                    }
                }
        );
    }
}

/*
 * A launching-status request. When run, it asks the core's auth manager to add a mapping forcibly
 * with the given forcing key and a ProviderLoginRequest built from the credential map, and passes
 * the callback through. Its report step sends the same key and map, with the exception, to the
 * internal report.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.ProviderLoginRequest;

import java.util.Map;

final class ForcedMappingCredentialRequest extends LaunchingStatusRequest {
    private final String forcingMappingKey;
    private final Map<String, Object> credentialInfo;
    private final Activity activity;

    ForcedMappingCredentialRequest(final GamebaseDataCallback<AuthToken> callback, final String forcingMappingKey,
                                   final Map<String, Object> credentialInfo, final Activity activity) {
        super(callback);
        this.forcingMappingKey = forcingMappingKey;
        this.credentialInfo = credentialInfo;
        this.activity = activity;
    }

    @Override
    void run(final GamebaseDataCallback<AuthToken> callback) {
        // A new ProviderLoginRequest is built from credentialInfo on each run; the activity given
        // to the constructor is passed on as it is.
        GamebaseCore.getInstance().authManager.addMappingForcibly(activity, new ProviderLoginRequest(credentialInfo),
                forcingMappingKey, callback);
    }

    @Override
    void report(final GamebaseInternalReport report, final GamebaseException exception) {
        report.reportForcedMappingCredential(forcingMappingKey, credentialInfo, exception);
    }
}

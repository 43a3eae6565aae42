/*
 * Maps another provider account to the current user after the launching status check passes. run
 * calls the auth manager's addMapping. After the caller's callback has run, report records the
 * mapping with the provider, the extra info and the final exception.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

final class MappingRequest extends LaunchingStatusRequest {
    private final String providerName;
    private final Map<String, Object> additionalInfo;
    private final Activity activity;

    MappingRequest(final GamebaseDataCallback<AuthToken> callback, final String providerName,
                   final Map<String, Object> additionalInfo, final Activity activity) {
        super(callback);
        this.providerName = providerName;
        this.additionalInfo = additionalInfo;
        this.activity = activity;
    }

    @Override
    void run(final GamebaseDataCallback<AuthToken> callback) {
        // The fixed false is passed to addMapping as it stands; ForcedMappingRequest uses the
        // separate addMappingForcibly call instead.
        GamebaseCore.getInstance().authManager.addMapping(activity, providerName, false, additionalInfo, callback);
    }

    @Override
    void report(final GamebaseInternalReport report, final GamebaseException exception) {
        report.reportMapping(providerName, additionalInfo, exception);
    }
}

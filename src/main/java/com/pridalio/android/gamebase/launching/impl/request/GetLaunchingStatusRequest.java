package com.pridalio.android.gamebase.launching.impl.request;

/**
 * Asks the launching service only for the current launching status.
 */
public final class GetLaunchingStatusRequest extends GetLaunchingRequest {
    public GetLaunchingStatusRequest(final String userId, final long autoLoginTimestamp, final String apiVersion,
                                     final String appId, final String checkDate) {
        super("getLaunchingStatus", userId, autoLoginTimestamp, apiVersion, appId, checkDate);
    }
}

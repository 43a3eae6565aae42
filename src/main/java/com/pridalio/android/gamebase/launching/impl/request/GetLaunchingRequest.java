/*
 * Builds the websocket request to the launching product. The app id goes in as a parameter. The
 * payload carries the user, the auto-login time, the check date, and this client's app version,
 * store code, OS code and SDK version, all read from GamebaseSystemInfo when the request is made.
 */
package com.pridalio.android.gamebase.launching.impl.request;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Asks the launching service for the whole launching information of this app and client.
 */
public class GetLaunchingRequest extends WebSocketRequest {
    public GetLaunchingRequest(final String userId, final long autoLoginTimestamp, final String apiVersion,
                               final String appId, final String checkDate) {
        this("getLaunching", userId, autoLoginTimestamp, apiVersion, appId, checkDate);
    }

    /**
     * Package-private so that GetLaunchingStatusRequest can send the same payload under another
     * API id. null stands where HeartbeatRequest passes its access token. 3 stands where
     * HeartbeatRequest, which is not retried, passes 0.
     */
    GetLaunchingRequest(final String apiId, final String userId, final long autoLoginTimestamp,
                        final String apiVersion, final String appId, final String checkDate) {
        super("launching", apiId, apiVersion, appId, null, 3);
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        addParameter("appId", appId);
        addPayload("userId", userId);
        addPayload("autoLoginTimestamp", autoLoginTimestamp);
        addPayload("checkDate", checkDate);
        addPayload("clientVersion", info.getAppVersion());
        addPayload("storeCode", info.getStoreCode());
        addPayload("osCode", info.getOsCodeForGamebaseServer());
        addPayload("sdkVersion", info.getSDKVersion());
    }
}

/*
 * Builds a heartbeat websocket request to the gamebase product with the caller's access token.
 * userId goes in the parameters; the IdP codes, app version and store code go in the payload.
 */
package com.pridalio.android.gamebase.request.heartbeat;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Tells the server that the logged-in user is still playing. Not retried: the next beat follows.
 */
public final class HeartbeatRequest extends WebSocketRequest {
    public HeartbeatRequest(final String userId, final String accessToken, final String idPCode, final String thirdIdPCode) {
        // The API version, app id, app version and store code are read from GamebaseSystemInfo
        // when the request is built.
        super("gamebase", "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                accessToken, 0);
        addParameter("userId", userId);
        addPayload("idPCode", idPCode);
        addPayload("thirdIdPCode", thirdIdPCode);
        addPayload("appVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        addPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
    }
}

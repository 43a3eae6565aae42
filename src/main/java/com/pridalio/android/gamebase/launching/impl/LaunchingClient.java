/*
 * Sends launching requests over the shared web socket and turns each reply into a callback result.
 * Both request methods fill the same request fields from the adapter, when one is set, and from
 * GamebaseSystemInfo, then pass the request with a ResponseCallback to GamebaseWebSocket. The
 * callback reports one of three outcomes: a transport exception with null data, a server failure
 * converted by Response.createException, or a parsed value with a null exception. The adapter is
 * the only mutable state, and requests sent before setAdapter carry a null user id and check date
 * and a zero auto-login timestamp.
 */
package com.pridalio.android.gamebase.launching.impl;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.impl.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.impl.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.Response;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

public final class LaunchingClient {
    /**
     * Optional source of the user-specific request fields; it stays null until setAdapter is
     * called.
     */
    private LaunchingAdapter adapter;

    /**
     * Fetches the full launching info; dataCallback may be null, in which case the reply is still
     * parsed and logged but delivered to no one.
     */
    public void getLaunching(final GamebaseDataCallback<LaunchingInfo> dataCallback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(GamebaseSocket socket, Response response, GamebaseException exception) {
                LaunchingInfo launchingInfo = null;
                // A transport-level exception is passed straight through with null data, and the
                // response is never inspected.
                if (exception != null) {
                    if (dataCallback != null) {
                        dataCallback.onCallback(null, exception);
                    }
                } else {
                    // Without a transport exception a response must exist, so this check runs
                    // before isSuccess is read.
                    Validate.checkNotNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.v("LaunchingClient", "Request getLaunching successful.");
                        launchingInfo = ValueObject.fromJson(response.getJsonString(), LaunchingInfo.class);
                        exception = null;
                    } else {
                        Logger.v("LaunchingClient", "Request getLaunching failed (" + response.getJsonString() + ")");
                        // On a server failure the raw JSON is logged and turned into an exception
                        // tagged with this class and method, while launchingInfo stays null.
                        exception = response.createException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching");
                    }
                    if (dataCallback != null) {
                        dataCallback.onCallback(launchingInfo, exception);
                    }
                }
            }
        };
        // These values are read when the request is built, not when the reply arrives, so an
        // adapter set later affects only later requests.
        String userID = this.adapter != null ? this.adapter.getUserId() : null;
        long autoLoginTimestamp = this.adapter != null ? this.adapter.getAutoLoginTimestamp() : 0L;
        String apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appID = GamebaseSystemInfo.getInstance().getAppId();
        String checkDate = this.adapter != null ? this.adapter.getCheckDate() : null;
        GetLaunchingRequest request = new GetLaunchingRequest(userID, autoLoginTimestamp, apiVersion, appID, checkDate);
        GamebaseWebSocket.getInstance().send(request, callback);
    }

    public void setAdapter(LaunchingAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Fetches only the status: the reply JSON is parsed with the LaunchingInfo type and just its
     * status is kept.
     */
    public void getLaunchingStatus(final GamebaseDataCallback<LaunchingStatus> dataCallback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(GamebaseSocket socket, Response response, GamebaseException exception) {
                LaunchingStatus launchingStatus = null;
                if (exception == null) {
                    Validate.checkNotNull(response, "response");
                    if (response.isSuccess()) {
                        Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");
                        launchingStatus = ValueObject.fromJson(response.getJsonString(), LaunchingInfo.class).getStatus();
                    } else {
                        Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + response.getJsonString() + ")");
                        exception = response.createException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus");
                    }
                }

                // One delivery point covers all three outcomes, so a transport exception arrives
                // here with a null status, just as a server failure does.
                if (dataCallback != null) {
                    dataCallback.onCallback(launchingStatus, exception);
                }
            }
        };
        String userID = this.adapter != null ? this.adapter.getUserId() : null;
        long autoLoginTimestamp = this.adapter != null ? this.adapter.getAutoLoginTimestamp() : 0L;
        String apiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appID = GamebaseSystemInfo.getInstance().getAppId();
        String checkDate = this.adapter != null ? this.adapter.getCheckDate() : null;
        // Same field sources as getLaunching; only the request type differs.
        GetLaunchingStatusRequest request = new GetLaunchingStatusRequest(userID, autoLoginTimestamp, apiVersion, appID, checkDate);
        GamebaseWebSocket.getInstance().send(request, callback);
    }
}

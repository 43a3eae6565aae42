/*
 * Keeps a logged-in session alive by sending a heartbeat request over the web socket every two
 * minutes, while the app is in the foreground and a usable token is held. initialize must run
 * first: it supplies the socket, the scheduler and the observer manager, and registers the
 * singleton with LifecycleTracker so foreground and background events start and stop the schedule.
 * onAuthTokenChanged stores the token and provider codes that each request reads, then starts or
 * stops the schedule. Responses with a ban or invalid-token status become an ObserverData sent to
 * the observer manager and to listeners that implement ObserverDataListener.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ForegroundTracker.ForegroundListener;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.socket.GamebaseSocket;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.internal.listeners.HeartbeatListener;
import com.pridalio.android.gamebase.internal.listeners.ObserverDataListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.LaunchingInfoAdapter;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.request.heartbeat.HeartbeatRequest;
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.Response;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GamebaseHeartbeat extends LaunchingInfoAdapter
        implements AuthTokenListener, ForegroundListener {

        private static final String TAG = "GamebaseHeartbeat";
        /**
         * The first scheduled heartbeat fires two minutes after scheduling; startHeartbeat sends
         * one immediately instead when the last request is older than the period.
         */
        private static final long HEARTBEAT_SCHEDULER_DELAY = 120000L;
        /**
         * Interval between scheduled heartbeats, and also the age after which isRequestTimedOut
         * treats the last request as stale.
         */
        private static final long HEARTBEAT_SCHEDULER_PERIOD = 120000L;

        private GamebaseWebSocket webSocket;
        private ScheduledExecutorService scheduler;
        /**
         * Non-null exactly while a schedule is active; isScheduled relies on this, and
         * stopSchedule clears it after cancelling.
         */
        private ScheduledFuture heartbeatFuture;

        /**
         * Wall-clock ms of the last request handed to the socket; initialize sets it to 0, so the
         * first startHeartbeat always counts as timed out.
         */
        private long lastRequestTime;

        private AuthToken authToken;
        private String idPCode;
        private String thirdIdPCode;

        /**
         * Only listeners that also implement ObserverDataListener receive data; others stay
         * registered but notifyListeners skips them.
         */
        private CopyOnWriteArraySet<HeartbeatListener> listeners = new CopyOnWriteArraySet<HeartbeatListener>();
        private ObserverManager observerManager;

    //region Heartbeat 이벤트 리스너 관리
    public void addListener(final HeartbeatListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final HeartbeatListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyListeners(final ObserverData observerData) {
        for (final HeartbeatListener listener : listeners) {
            if ((listener instanceof ObserverDataListener) == false) {
                continue;
            }

            ((ObserverDataListener)listener).onObserverData(observerData);
        }
    }
    //endregion

        // region Instance
        private static class InstanceHolder {
                /**
                 * Holder idiom: the JVM creates the instance lazily and thread-safely on the first
                 * getInstance call.
                 */
                private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
        }

        public static GamebaseHeartbeat getInstance() {
                return InstanceHolder.INSTANCE;
        }

        private GamebaseHeartbeat() {
        }
        // endregion

        private boolean hasValidToken() {
                // The token, its user id and its access token must all be present; idPCode is
                // checked separately in requestHeartbeat before sending.
                return authToken != null && authToken.getUserId() != null && authToken.getAccessToken() != null;
        }

        private boolean isRequestTimedOut() {
                // Example: last request at 0 and now 130000 gives 130000 > 120000, so a request is
                // due; at exactly 120000 it is not.
                return System.currentTimeMillis() - lastRequestTime > HEARTBEAT_SCHEDULER_PERIOD;
        }

        private boolean isScheduled() {
                return heartbeatFuture != null;
        }

        private void onHeartbeat() {
                Logger.d(TAG, "onHeartbeat()");
                requestHeartbeat();
        }

        private void requestHeartbeat() {
                Logger.d(TAG, "requestHeartbeat()");

                // Runs when the socket reports back and only forwards to handleHeartbeatResponse.
                final ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(
                                final GamebaseSocket webSocket,
                                final Response response,
                                final GamebaseException error) {
                                handleHeartbeatResponse(response, error);
                        }
                };

            // The token and provider codes are read again on every tick, so a token change applies
            // to the next heartbeat without rescheduling.
            final String userId = authToken.getUserId();
            final String accessToken = authToken.getAccessToken();
            // Without a user id, token or provider code, this tick is skipped but the schedule
            // keeps running and lastRequestTime stays unchanged, so the next tick tries again.
            if (userId == null || accessToken == null || idPCode == null) {
                Logger.d(TAG, "Login is required.");
                return;
            }

            final HeartbeatRequest request = new HeartbeatRequest(
                userId,
                accessToken,
                idPCode,
                thirdIdPCode
            );
            webSocket.send(request, callback);

                // Recorded once the request is handed off, not when a reply arrives, so an
                // unanswered or failed request still resets the timeout.
                lastRequestTime = System.currentTimeMillis();
        }

        private void handleHeartbeatResponse(final Response response, final GamebaseException error) {
            // Socket errors are only logged; no observer hears of them and the schedule continues.
            if (error != null) {
                Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(error));
                return;
            }
            Validate.checkNotNull(response, "response");

            if (response.isSuccessful()) {
                Logger.v(TAG, "Request heartbeat successful.");
            } else {
                Logger.v(TAG, "Request heartbeat failed (" + response.getCode() + ")");
            }

            // -1 means no event. Only the two server statuses below map to an observer code (ban
            // to 7, invalid token to 6); every other status, success included, ends without
            // notification.
            int statusCode = -1;
            String message = null;

            switch (response.getStatusCode()) {
                case -4010205: // banned user
                    statusCode = 7;
                    message = "YOU ARE BANNED USER.";

                    // 로컬라이징 메시지가 추가사항이기 때문에 실패할 경우 기본 메시지 사용.
                    try {
                        message = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message");
                    } catch (Exception e) {}
                    break;
                case -4010204: // invalid token
                    statusCode = 6;
                    break;
            }

            // Example: status -4010204 gives code 6 with no message, so setMessage is skipped and
            // the event carries only the code.
            if (statusCode != -1) {
                final ObserverData.Builder builder = new ObserverData.Builder("heartbeat")
                    .setCode(statusCode);

                if (StringUtil.isEmpty(message) == false) {
                    builder.setMessage(message);
                }

                final ObserverData observerData = builder.build();

                // The observer manager gets the event first, then the heartbeat listeners; both
                // receive the same ObserverData instance.
                observerManager.notifyObservers(observerData);
                notifyListeners(observerData);
            }
        }

        private void startSchedule() {
                Logger.d(TAG, "startSchedule()");
                // onHeartbeat runs on the scheduler's thread every period after the initial delay;
                // under ScheduledExecutorService rules, one run that throws suppresses all later
                // runs.
                heartbeatFuture = scheduler.scheduleAtFixedRate(
                        new Runnable() {
                                @Override
                                public void run() {
                                        onHeartbeat();
                                }
                        }, HEARTBEAT_SCHEDULER_DELAY, HEARTBEAT_SCHEDULER_PERIOD, TimeUnit.MILLISECONDS);
        }

        private void stopSchedule() {
                Logger.d(TAG, "stopSchedule()");

                if (heartbeatFuture != null) {
                        // cancel(false) lets a heartbeat already running finish; clearing the
                        // field lets a later startHeartbeat schedule again.
                        heartbeatFuture.cancel(false);
                        heartbeatFuture = null;
                }
        }

        // region AuthTokenListener
        @Override
        public void onAuthTokenChanged(final AuthToken authToken, final String idPCode, final String thirdIdPCode) {
                // Stored before the check so that hasValidToken and requestHeartbeat see the new
                // values.
                this.authToken = authToken;
                this.idPCode = idPCode;
                this.thirdIdPCode = thirdIdPCode;

                // thirdIdPCode is optional. A missing token, user id or provider code stops the
                // schedule; otherwise startHeartbeat runs, and it does nothing when a schedule
                // already exists, so repeated token changes don't stack schedules.
                if (this.authToken.getAccessToken() == null
                        || this.authToken.getUserId() == null
                        || this.idPCode == null) {
                        stopHeartbeat();
                } else {
                        startHeartbeat();
                }
        }
        // endregion AuthTokenListener

        // region ForegroundListener
        @Override
        public void onEnterForeground() {
                Logger.d(TAG, "onEnterForeground()");
                // Sends at once if the last heartbeat is older than the period, then resumes the
                // schedule; without a valid token nothing starts.
                startHeartbeat();
        }

        @Override
        public void onEnterBackground() {
                Logger.d(TAG, "onEnterBackground()");
                // Only the schedule is cancelled; lastRequestTime is kept, so returning within two
                // minutes does not send immediately.
                stopHeartbeat();
        }
        // endregion ForegroundListener

        public void initialize(final GamebaseWebSocket webSocket, final ScheduledExecutorService scheduler, final ObserverManager observerManager) {
                Logger.d(TAG, "initialize()");

                this.webSocket = webSocket;
                this.scheduler = scheduler;
                this.observerManager = observerManager;
                // Reset so that the next startHeartbeat sends a request right away.
                this.lastRequestTime = 0;

                // Re-initializing cancels a running schedule so the next startHeartbeat schedules
                // on the newly given scheduler.
                if (isScheduled()) {
                        stopHeartbeat();
                }

                // Registering again on a repeat initialize keeps one entry, since LifecycleTracker
                // holds a set.
                LifecycleTracker.getInstance().addListener(this);
        }

        public void startHeartbeat() {
                Logger.d(TAG, "start()");

                // A second call while a schedule runs is a no-op, which prevents double
                // scheduling.
                if (isScheduled()) {
                    return;
                }

                if (!hasValidToken()) {
                    Logger.d(TAG, "Login is required.");
                    return;
                }

                if (isRequestTimedOut()) {
                    requestHeartbeat();
                }

                // Starts even when a request was just sent, so the next scheduled tick comes a
                // full period after this point.
                startSchedule();
           }

        public void stopHeartbeat() {
                Logger.d(TAG, "stop()");
                stopSchedule();
        }

        /**
         * Launching info changes do not affect the heartbeat, so the inherited hook is left empty.
         */
        @Override
        public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        }
}

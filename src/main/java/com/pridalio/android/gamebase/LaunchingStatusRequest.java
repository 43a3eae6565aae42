package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * An auth call that waits for the launching status: a launching error is passed on, a status
 * outside 2xx fails with 3701 (the status in the cause), otherwise the call runs. Either way the
 * caller's callback gets the result first, then the internal report.
 */
abstract class LaunchingStatusRequest implements GamebaseDataCallback<LaunchingStatus> {
    private final GamebaseDataCallback<AuthToken> callback;

    LaunchingStatusRequest(final GamebaseDataCallback<AuthToken> callback) {
        this.callback = callback;
    }

    abstract void run(GamebaseDataCallback<AuthToken> callback);

    abstract void report(GamebaseInternalReport report, GamebaseException exception);

    @Override
    public final void onCallback(final LaunchingStatus status, final GamebaseException launchingException) {
        GamebaseException exception = launchingException;
        if (exception == null && !GamebaseCore.isSuccessStatusCode(status.getCode())) {
            exception = GamebaseError.newError("Launching", 3701,
                    new GamebaseException("Launching", status.getCode(), status.getMessage()));
        }
        if (exception != null) {
            finish(null, exception);
            return;
        }
        run(new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(final AuthToken authToken, final GamebaseException error) {
                finish(authToken, error);
            }
        });
    }

    private void finish(final AuthToken authToken, final GamebaseException exception) {
        if (callback != null) {
            callback.onCallback(authToken, exception);
        }
        GamebaseInternalReport report = GamebaseCore.getInstance().internalReport;
        if (report != null) {
            report(report, exception);
        }
    }
}

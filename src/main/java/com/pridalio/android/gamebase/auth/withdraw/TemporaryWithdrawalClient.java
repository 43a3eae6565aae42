/*
 * Declares the grace-period withdrawal calls for a logged-in user. A request answers with the
 * TemporaryWithdrawalInfo that holds the date the withdrawal takes effect. A cancel answers with
 * plain success or a GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdraw;

import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Asks for a withdrawal after a grace period, or cancels it. AuthWithdraw implements it.
 */
public interface TemporaryWithdrawalClient {
    void requestTemporaryWithdrawal(String userId, String accessToken, RequestTemporaryWithdrawalCallback callback);

    void cancelTemporaryWithdrawal(String userId, String accessToken, CancelTemporaryWithdrawalCallback callback);

    interface RequestTemporaryWithdrawalCallback {
        void onSuccess(TemporaryWithdrawalInfo info);

        void onFail(GamebaseException exception);
    }

    interface CancelTemporaryWithdrawalCallback {
        void onSuccess();

        void onFail(GamebaseException exception);
    }
}

package com.pridalio.android.gamebase.auth.withdraw;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Withdraws the user's account at once. AuthWithdraw implements it.
 */
public interface WithdrawClient {
    void withdraw(String userId, String accessToken, WithdrawCallback callback);

    interface WithdrawCallback {
        void onSuccess();

        void onFail(GamebaseException exception);
    }
}

package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * How an auth client answers: the result on success, or what the server sent back with the error.
 */
public interface AuthResultCallback<T> {
    void onSuccess(T result);

    void onFail(T result, GamebaseException exception);
}

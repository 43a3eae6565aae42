package com.pridalio.android.push.api;

import com.pridalio.android.push.ToastPushException;

/**
 * Receives the answer of one push server call, on a worker thread.
 */
public interface ApiCallback<T> {
    void onSuccess(T value);

    void onFailure(ToastPushException e);
}

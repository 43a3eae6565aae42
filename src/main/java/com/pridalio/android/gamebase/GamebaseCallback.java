package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a call that returns no data: a null exception means success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}

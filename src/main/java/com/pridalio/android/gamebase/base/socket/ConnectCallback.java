/*
 * Receives the result of a socket connect: the socket and a GamebaseException.
 */
package com.pridalio.android.gamebase.base.socket;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface ConnectCallback {
    void onResult(GamebaseSocket socket, GamebaseException error);
}

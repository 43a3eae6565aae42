package com.pridalio.android.crash.ttca;

/**
 * Gives the id of the current session once it is made.
 */
public interface SessionProvider {
    boolean isSessionGenerated();

    String getSessionId();
}

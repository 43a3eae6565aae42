package com.pridalio.android.gamebase.auth.listener;

/**
 * A listener AuthManager accepts; it notifies the AuthTokenListeners among them.
 */
public interface AuthListener {
}

package com.pridalio.android.gamebase.auth.listener;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Told of every change of the login token (login, mapping, logout, withdraw).
 */
public interface AuthTokenListener extends AuthListener {
    void onAuthTokenChanged(AuthToken authToken, String idPCode, String thirdIdPCode);
}

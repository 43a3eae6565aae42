package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The session the gateway issues: the Gamebase user id and access token. It is the part of an
 * AuthToken that is kept in the preferences, so a restart can log in again with it.
 */
public class AuthGamebaseToken extends ValueObject {
    String userId;
    String accessToken;
}

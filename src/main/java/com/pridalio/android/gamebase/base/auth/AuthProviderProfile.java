package com.pridalio.android.gamebase.base.auth;

/**
 * The user profile an identity provider hands back after its login.
 */
public interface AuthProviderProfile {
}

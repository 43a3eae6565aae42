package com.pridalio.android.gamebase.base.auth;

/**
 * What the gateway needs to know about a provider to check its credential.
 */
public interface ProviderConfiguration {
    String getProviderName();

    String getClientId();

    String getClientSecret();
}

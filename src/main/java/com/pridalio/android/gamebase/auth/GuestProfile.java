package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * The guest provider's profile: the guest access token identifies the device's guest user.
 */
public class GuestProfile implements AuthProviderProfile {
    private final String userId;

    public GuestProfile(final String accessToken) {
        this.userId = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}

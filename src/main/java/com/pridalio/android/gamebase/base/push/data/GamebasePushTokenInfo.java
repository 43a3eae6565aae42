/*
 * Immutable value holding a push token's details and its agreement flags, printable as JSON
 * through ValueObject.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The push token registered for this device, as the push server reports it.
 */
public class GamebasePushTokenInfo extends ValueObject {
    public final String pushType;
    public final String token;
    public final String userId;
    public final String country;
    public final String timeZone;
    /**
     * Kept as text exactly as given, not parsed into a time.
     */
    public final String activatedAt;
    public final String language;
    /**
     * The nested push, ad and night-ad flags; the constructor does not reject a null value.
     */
    public final GamebasePushAgreement agreement;

    public GamebasePushTokenInfo(String pushType, String token, String userId, String country,
                                 String timeZone, String activatedAt, String language,
                                 GamebasePushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.timeZone = timeZone;
        this.activatedAt = activatedAt;
        this.language = language;
        this.agreement = agreement;
    }
}

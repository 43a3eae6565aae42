/*
 * Reads one token record from a push server JSON object into fixed fields. The private constructor
 * does the reading and the public factory is the only way to build one, so any record that cannot
 * be read surfaces as a JSONException.
 */
package com.pridalio.android.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the push server holds for a registered token: its owner, locale and agreement.
 */
public class TokenInfo {
    private final String token;
    private final String pushType;
    private final String userId;
    private final String country;
    private final String language;
    private final String timeZone;
    private final String activatedDateTime;
    private final ToastPushAgreement agreement;

    private TokenInfo(JSONObject json) throws JSONException {
        token = json.getString("token");
        pushType = json.getString("pushType");
        // Owner and locale fields are optional: a missing key leaves the field null, whereas a
        // missing token or pushType throws JSONException.
        userId = json.optString("userId", null);
        country = json.optString("country", null);
        language = json.optString("language", null);
        timeZone = json.optString("timeZone", null);
        activatedDateTime = json.optString("activatedDateTime", null);
        // The agreement object and all three of its booleans are required: allowNotifications
        // seeds the builder and the other two are set on it, so a missing one throws instead of
        // defaulting.
        JSONObject agreementJson = json.getJSONObject("agreement");
        agreement = ToastPushAgreement.newBuilder(agreementJson.getBoolean("allowNotifications"))
                .setAllowAdvertisements(agreementJson.getBoolean("allowAdvertisements"))
                .setAllowNightAdvertisements(agreementJson.getBoolean("allowNightAdvertisements"))
                .build();
    }

    /**
     * Used by the token-info query parser on the tokenInfo object nested in the answer body.
     */
    public static TokenInfo from(JSONObject json) throws JSONException {
        return new TokenInfo(json);
    }

    public String getToken() {
        return token;
    }

    public String getPushType() {
        return pushType;
    }

    public String getUserId() {
        return userId;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getActivatedDateTime() {
        return activatedDateTime;
    }

    public ToastPushAgreement getAgreement() {
        return agreement;
    }

    @Override
    public String toString() {
        return "TokenInfo{token='" + token + "', pushType='" + pushType + "', userId='" + userId
                + "', country='" + country + "', language='" + language + "', timeZone='" + timeZone
                + "', activatedDateTime='" + activatedDateTime + "', agreement=" + agreement + '}';
    }
}

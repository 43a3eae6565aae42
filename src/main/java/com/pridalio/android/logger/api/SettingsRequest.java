/*
 * Describes a GET to the settings URL that SettingsApi supplies, with no body and 5-second connect
 * and read timeouts. HttpClient reads these getters to perform the call.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequest implementation for settings
 */
class SettingsRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 5000;

    private final URL url;

    SettingsRequest(URL url) {
        this.url = url;
    }

    @Override
    public String getBody() {

        return null;
    }

    @Override
    public int getConnectTimeout() {

        return CONNECT_TIMEOUT_MILLIS;
    }

    @Override
    public Map<String, String> getHeaders() {

        // Returns null rather than an empty map, so code reading these headers must handle null.
        return null;
    }

    @Override
    public String getMethod() {

        return "GET";
    }

    @Override
    public int getReadTimeout() {

        return READ_TIMEOUT_MILLIS;
    }

    @Override
    public URL getUrl() {

        return url;
    }

    @Override
    public String toString() {
        try {
            // Only the URL is printed, since the request has no body; SettingsApi traces this text
            // before sending.
            return new JSONObject()
                    .putOpt("url", url)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

}

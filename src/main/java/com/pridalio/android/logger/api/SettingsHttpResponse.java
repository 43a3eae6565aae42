package com.pridalio.android.logger.api;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;

/**
 * The HTTP answer to a settings request.
 */
public class SettingsHttpResponse extends DefaultHttpResponse {

    public Settings getSettings() throws JSONException {
        return new Settings(getBody());
    }
}

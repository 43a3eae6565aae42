package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;

/**
 * Client for the settings API.
 */
public class SettingsApi {

    private static final String TAG = "SettingsApi";

    private static SettingsHttpResponse execute(final SettingsRequest request) throws IOException {
        return HttpClient.execute(request, SettingsHttpResponse.class);
    }

    /**
     * Fetches the settings with specified ApiVersion and ServiceZone.
     *
     * @param version the ApiVersion.
     * @param serviceZone the ServiceZone.
     * @param appKey the AppKey.
     * @return the Settings.
     * @throws SettingsException if failed to fetch settings by network error or server error.
     */
    public static Settings fetchSettings(final ApiVersion version,
                                                 final ServiceZone serviceZone,
                                                 final String appKey) throws SettingsException {
        try {
            // A malformed URL becomes SettingsException, so callers deal with only one exception
            // type.
            return fetchSettings(ConfigUrlBuilder.buildUrl(version, serviceZone, appKey));
        } catch (MalformedURLException e) {
            throw new SettingsException(e.toString(), e);
        }
    }

    /**
     * Fetches the settings with specified url
     *
     * @param url the settings URL.
     * @return the settings.
     * @throws SettingsException if failed to fetch settings by network error or server error.
     */
    public static Settings fetchSettings(final URL url) throws SettingsException {
        // This check runs before any request is built. The fetch blocks on network I/O with
        // 5-second timeouts, so it must run on a worker thread.
        Validate.runningNotOnUiThread(SettingsApi.class.getCanonicalName() + "#call() method should be called from the worker thread");

        try {
            final SettingsRequest message = new SettingsRequest(url);
            SettingsTrace.log(TAG, "Settings request: " + message);

            final SettingsHttpResponse response = execute(message);
            SettingsTrace.log(TAG, "Settings response: " + response);

            // A failed HTTP response becomes SettingsException carrying the message and code, e.g.
            // "Not Found (404)".
            if (!response.isSuccessful()) {
                final String errorText = String.format(Locale.getDefault(), "%s (%d)", response.getMessage(), response.getCode());
                throw new SettingsException(errorText);
            }

            return response.getSettings();

        } catch (IOException | JSONException e) {
            // Network and parse failures are wrapped, and the cause is kept.
            throw new SettingsException(e.toString(), e);
        }
    }

}

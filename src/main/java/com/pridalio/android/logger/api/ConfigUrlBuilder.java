/*
 * Builds the endpoint URL from which the logger's remote settings are fetched. The zone picks one
 * of three fixed hosts, and the API version and app key become path segments.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

public class ConfigUrlBuilder {
    private static final String PRODUCTION_BASE_URL = "https://setting-logncrash.cloud.pridalio.com";
    private static final String ALPHA_BASE_URL = "https://alpha-setting-logncrash.cloud.pridalio.com";
    private static final String BETA_BASE_URL = "https://beta-setting-logncrash.cloud.pridalio.com";

    /**
     * ALPHA and BETA each map to their own host. Any other zone, null included, falls back to the
     * production host.
     */
    public static URL buildUrl(ApiVersion apiVersion, ServiceZone zone, String appKey) throws MalformedURLException {
        if (ServiceZone.ALPHA == zone) {
            return buildUrl(ConfigUrlBuilder.ALPHA_BASE_URL, apiVersion, appKey);
        } else if (ServiceZone.BETA == zone) {
            return buildUrl(ConfigUrlBuilder.BETA_BASE_URL, apiVersion, appKey);
        } else {
            return buildUrl(ConfigUrlBuilder.PRODUCTION_BASE_URL, apiVersion, appKey);
        }
    }

    public static URL buildUrl(String baseUrl, ApiVersion apiVersion, String appKey) throws MalformedURLException {
        // The result has the form baseUrl/NAME/appKey/logsconf, where NAME is the enum constant's
        // declared name. appKey is inserted as is, with no escaping.
        String url = String.format("%s/%s/%s/logsconf", baseUrl, apiVersion.name(), appKey);
        return new URL(url);
    }
}

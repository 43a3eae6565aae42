/*
 * Maps a service zone and API version to the log collection URL. The zone selects one of three
 * base URLs; the last overload then keeps only the scheme and authority of that base and appends
 * the version name and "/log".
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Endpoints for the log collection server.
 * This class manages the log server URL.
 */
public class LogEndpoints {

    private static final String PRODUCTION_BASE_URL = "https://api.logging.example";
    private static final String ALPHA_BASE_URL = "https://alpha-api.logging.example";
    private static final String BETA_BASE_URL = "https://beta-api.logging.example";

    /**
     * Returns the log endpoint URL for the service zone.
     *
     * @return endpoint.
     */
    public static URL getUrl(final ApiVersion version, final ServiceZone serviceZone) throws MalformedURLException {
        // ALPHA and BETA each get their own base; any other zone, including null, falls through to
        // the production base.
        if (ServiceZone.ALPHA == serviceZone) {
            return getUrl(ALPHA_BASE_URL, version);
        } else if (ServiceZone.BETA == serviceZone) {
            return getUrl(BETA_BASE_URL, version);
        } else {
            return getUrl(PRODUCTION_BASE_URL, version);
        }
    }

    public static URL getUrl(final String endpoint, final ApiVersion version) throws MalformedURLException {
        return getUrl(new URL(endpoint), version);
    }

    public static URL getUrl(final URL endpoint, final ApiVersion version) throws MalformedURLException {
        return new URL(String.format("%s://%s/%s/log", endpoint.getProtocol(), endpoint.getAuthority(), version.name()));
    }

}

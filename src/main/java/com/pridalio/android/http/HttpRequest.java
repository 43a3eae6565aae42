/*
 * Describes one call for HttpClient.execute; null headers or body send none.
 */
package com.pridalio.android.http;

import java.net.URL;
import java.util.Map;

public interface HttpRequest {
    URL getUrl();

    String getMethod();

    Map<String, String> getHeaders();

    String getBody();

    int getConnectTimeout();

    int getReadTimeout();
}

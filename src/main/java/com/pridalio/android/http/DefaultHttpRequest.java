/*
 * Holds the settings of one HTTP request: URL, method, body, headers, and read and connect
 * timeouts, all read through the HttpRequest getters. Instances come only from newBuilder().
 * Builder setters return the builder for chaining, and build() checks that a URL and a non-empty
 * method are set before copying the fields into a new request. Both timeouts default to 5000
 * milliseconds. Headers stay null until the first addHeader call, and body stays null unless it is
 * set.
 */
package com.pridalio.android.http;

import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {

    private URL url;
    private String method;
    private String body;
    private int readTimeout;
    private int connectTimeout;
    private Map<String, String> headers;


    /**
     * The headers map is taken by reference from the builder, so later addHeader calls on the same
     * Builder also show up in requests already built from it.
     */
    private DefaultHttpRequest(DefaultHttpRequest.Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns null, not an empty map, when addHeader was never called.
        return this.headers;
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    public static DefaultHttpRequest.Builder newBuilder() {
        return new DefaultHttpRequest.Builder();
    }

    public static class Builder {
        private URL url;
        private String method;
        private Map<String, String> headers;
        private String body;
        /**
         * These defaults apply unless the matching setter is called; the setters accept any int,
         * with no range check.
         */
        private int readTimeout = 5000;
        private int connectTimeout = 5000;


        private Builder() {

        }

        public DefaultHttpRequest.Builder addHeader(String name, String value) {
            if(this.headers == null) {
                this.headers = new HashMap<>();
            }

            // HashMap.put replaces an existing entry, so the last value for a name wins:
            // addHeader("Accept", "a") then addHeader("Accept", "b") keeps only "b".
            this.headers.put(name, value);
            return this;
        }


        public DefaultHttpRequest build() {
            // Validation happens only here, not in the setters, so setMethod(null) or a missing
            // setUrl fails at build time.
            Validate.notNull(this.url, "Url cannot be null.");
            Validate.notNullOrEmpty(this.method, "Method cannot be null or empty.");
            return new DefaultHttpRequest(this);
        }

        public DefaultHttpRequest.Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public DefaultHttpRequest.Builder setConnectTimeout(int millisecond) {
            this.connectTimeout = millisecond;
            return this;

        }

        public DefaultHttpRequest.Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public DefaultHttpRequest.Builder setReadTimeout(int millisecond) {
            this.readTimeout = millisecond;
            return this;
        }

        public DefaultHttpRequest.Builder setUrl(String urlString) throws MalformedURLException {
            // If the string cannot be parsed, the URL constructor throws MalformedURLException
            // before the assignment, so any URL set earlier stays in place.
            this.url = new URL(urlString);
            return this;
        }

        public DefaultHttpRequest.Builder setUrl(URL url) {
            this.url = url;
            return this;
        }
    }
}

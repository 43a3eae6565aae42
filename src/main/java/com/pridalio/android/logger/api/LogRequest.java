package com.pridalio.android.logger.api;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request model for sending log to the server.
 * <p>
 * A single LogRequest represents one HTTP request.
 * </p>
 * Every Log API requests to {@code /{ApiVersion}/log}
 */
public class LogRequest {

    private final URL url;
    private final List<Map<String, Object>> data;

    private LogRequest(final URL url, final List<Map<String, Object>> data) {
        this.url = url;
        this.data = data;
    }

    /**
     * Returns {@code LogRequest.Builder}.
     *
     * @return a {@code LogRequest} builder.
     * @throws MalformedURLException if url string is malformed.
     */
    public static Builder newBuilder(final ApiVersion version, final ServiceZone serviceZone)
        throws MalformedURLException {
        // The URL is derived from the service zone; see LogEndpoints for the path it builds.
        return new Builder(LogEndpoints.getUrl(version, serviceZone));
    }

    /**
     * Returns {@code LogRequest.Builder}.
     *
     * @param url the url string to log.
     * @return a {@code LogRequest} builder.
     * @throws MalformedURLException if url string is malformed.
     */
    public static Builder newBuilder(final String url) throws MalformedURLException {
        return new Builder(url);
    }

    /**
     * Returns {@code LogRequest.Builder}.
     *
     * @param url the url to log.
     * @return a {@code LogRequest} builder.
     */
    public static Builder newBuilder(final URL url) {
        return new Builder(url);
    }

    @Override
    public String toString() {
        try {
            // Used for tracing. If the data cannot be turned into JSON, it falls back to the
            // default Object text.
            return new JSONObject().putOpt("url", url).putOpt("data", new Json(data).toJsonArray()).toString(2);
        } catch (final JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }

    URL getUrl() {
        return url;
    }

    List<Map<String, Object>> getData() {
        return data;
    }

    /**
     * {@code LogRequest} builder.
     */
    public static class Builder {

        private URL url;
        /**
         * Starts empty, and at least one entry must be added before build().
         */
        private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        private Builder(final String url) throws MalformedURLException {
            this(new URL(url));
        }

        private Builder(final URL url) {
            this.url = url;
        }

        /**
         * Add logs to the request.
         *
         * @param logs the log entry as data.
         * @return a {@code LogRequest} builder.
         */
        public Builder addData(final List<? extends Map<String, Object>> logs) {
            // Entries are added by reference. A null list throws NullPointerException.
            this.data.addAll(logs);
            return this;
        }

        /**
         * Add a log to the request.
         *
         * @param log the log entry as data.
         * @return a {@code LogRequest} builder.
         */
        public Builder addData(final Map<String, Object> log) {
            this.data.add(log);
            return this;
        }

        /**
         * Returns {@link LogRequest}.
         *
         * @return the request.
         */
        public LogRequest build() {
            Validate.notNull(url, "URL cannot be null.");
            Validate.notNull(data, "Data cannot be null.");
            // An empty request is rejected, so every LogRequest sends at least one entry.
            if (data.isEmpty()) {
                throw new IllegalArgumentException("Data is empty.");
            }

            // The request keeps the builder's own list, so entries added to the builder afterwards
            // also appear in the built request.
            return new LogRequest(url, data);
        }

    }

}

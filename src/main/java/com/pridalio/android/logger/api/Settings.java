/*
 * Wraps the JSON settings response and reads typed values out of it on demand. The root holds
 * "status" and a "result" object. Inside "result" are per-feature objects with an "enable" flag,
 * and a "filter" object holding the level, type and duplicate filter configs. Each getter walks
 * from the stored root on every call and keeps no parsed state. A missing key surfaces as
 * JSONException from the get* calls, while the opt* calls return defaults.
 */
package com.pridalio.android.logger.api;

import android.text.TextUtils;

import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    private static final String statusKey = "status";
    private static final String resultKey = "result";
    private static final String apiVersionKey = "api-version";
    private static final String logKey = "log";
    private static final String sessionKey = "session";
    private static final String crashKey = "crash";
    private static final String enableKey = "enable";
    private static final String filterKey = "filter";
    private static final String logLevelFilterKey = "logLevelFilter";
    private static final String logTypeFilterKey = "logTypeFilter";
    private static final String logDuplicateFilterKey = "logDuplicateFilter";
    private static final String logLevelKey = "logLevel";
    private static final String logTypeKey = "logType";
    private static final String expiredTimeKey = "expiredTime";
    private static final String networkInsightsKey = "networkinsights";
    private static final String urlsKey = "urls";

    /**
     * Root object parsed once in the constructor; every accessor navigates from it.
     */
    private final JSONObject json;

    /**
     * A response that is not a JSON object fails here with JSONException, so an instance always
     * holds a parsed object.
     */
    Settings(String response) throws JSONException {
        this.json = new JSONObject(response);
    }

    /**
     * Reads result.filter.<key>, for example result.filter.logLevelFilter. JSONException is thrown
     * if either level is missing or not an object.
     */
    private static JSONObject getFilterObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(filterKey).getJSONObject(key);
    }

    private static boolean parseEnabled(JSONObject jsonObject) throws JSONException {
        return jsonObject.getBoolean(enableKey);
    }

    /**
     * Reads result.<key>.enable. A missing feature object or flag throws rather than counting as
     * disabled.
     */
    private boolean isFeatureEnabled(String key) throws JSONException {
        return parseEnabled(getResult().getJSONObject(key));
    }

    private JSONObject getResult() throws JSONException {
        return json.getJSONObject(resultKey);
    }

    private JSONObject getNetworkInsights() throws JSONException {
        return getResult().getJSONObject(networkInsightsKey);
    }

    /**
     * Success means exactly 200. Any other number, including another 2xx, is false.
     */
    public boolean isSuccess() throws JSONException {
        return getStatus() == 200;
    }

    public int getStatus() throws JSONException {
        return json.getInt(statusKey);
    }

    /**
     * optString yields an empty string when "api-version" is absent, so this getter never throws
     * for a missing version, only for a missing "result".
     */
    public String getApiVersion() throws JSONException {
        return getResult().optString(apiVersionKey);
    }

    public boolean isLogEnabled() throws JSONException {
        return isFeatureEnabled(logKey);
    }

    public boolean isSessionEnabled() throws JSONException {
        return isFeatureEnabled(sessionKey);
    }

    public boolean isCrashEnabled() throws JSONException {
        return isFeatureEnabled(crashKey);
    }

    public boolean isNetworkInsightsEnabled() throws JSONException {
        return isFeatureEnabled(networkInsightsKey);
    }

    /**
     * Each call builds a fresh config object around the live sub-object of the parsed JSON.
     */
    public LogLevelFilterConfig getLogLevelFilter() throws JSONException {
        return new LogLevelFilterConfig(getFilterObject(getResult(), logLevelFilterKey));
    }

    public LogTypeFilterConfig getLogTypeFilter() throws JSONException {
        return new LogTypeFilterConfig(getFilterObject(getResult(), logTypeFilterKey));
    }

    public Settings.DuplicateFilterConfig getDuplicateFilter() throws JSONException {
        return new DuplicateFilterConfig(getFilterObject(getResult(), logDuplicateFilterKey));
    }

    /**
     * Unlike the filter getters, this tolerates a missing "urls" array and returns an empty list.
     * Empty strings are dropped, so [\"a\", \"\", \"b\"] yields [a, b]. A missing
     * "networkinsights" object still throws.
     */
    public List<String> getUrls() throws JSONException {
        JSONArray urls = getNetworkInsights().optJSONArray(urlsKey);
        List<String> result = new ArrayList<String>();
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.optString(i);
                if (TextUtils.isEmpty(url) == false) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    /**
     * Shared base for the three filter configs. It holds the filter's JSON object and reads its
     * "enable" flag.
     */
    private static class FilterConfig {
        private final JSONObject json;

        FilterConfig(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() throws JSONException {
            return parseEnabled(json);
        }

        JSONObject getJson() {
            return json;
        }
    }

    public static class LogLevelFilterConfig extends FilterConfig {
        LogLevelFilterConfig(JSONObject json) {
            super(json);
        }

        /**
         * The required "logLevel" string is handed to LogLevel.toLevel with DEBUG as the fallback
         * argument.
         */
        public LogLevel getLogLevel() throws JSONException {
            String levelName = getJson().getString(logLevelKey);
            return LogLevel.toLevel(levelName, LogLevel.DEBUG);
        }
    }

    public static class LogTypeFilterConfig extends FilterConfig {
        LogTypeFilterConfig(JSONObject json) {
            super(json);
        }

        /**
         * The "logType" array is required here and throws if absent. Blank entries are skipped, as
         * in getUrls.
         */
        public List<String> getLogTypes() throws JSONException {
            JSONArray logTypeArray = getJson().getJSONArray(logTypeKey);
            List<String> result = new ArrayList<String>();

            for (int i = 0; i < logTypeArray.length(); i++) {
                String value = logTypeArray.optString(i);
                if (TextUtils.isEmpty(value) == false) {
                    result.add(value);
                }
            }

            return result;
        }
    }

    public static class DuplicateFilterConfig extends FilterConfig {
        DuplicateFilterConfig(JSONObject json) {
            super(json);
        }

        /**
         * Reads "expiredTime" as a long. The settings carry no unit.
         */
        public long getExpiredTime() throws JSONException {
            return getJson().getLong(expiredTimeKey);
        }
    }
}

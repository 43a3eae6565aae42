package com.pridalio.android.logger.api;

import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response model for the log request.
 */
public class LoggingResponse {

    private static final String KEY_IS_SUCCESSFUL = "isSuccessful";
    private static final String KEY_RESULT_CODE = "resultCode";
    private static final String KEY_RESULT_MESSAGE = "resultMessage";
    private static final String KEY_HEADER = "header";
    private static final String KEY_BODY = "body";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESULT_LIST = "resultList";

    private final JSONObject json;

    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    private List<LogResult> results;

    /**
     * The header and its isSuccessful, resultCode and resultMessage are all required. Any missing
     * one throws JSONException.
     */
    LoggingResponse(final String responseText) throws JSONException {
        this.json = new JSONObject(responseText);

        // header
        final JSONObject header = json.getJSONObject(KEY_HEADER);
        this.successful = header.getBoolean(KEY_IS_SUCCESSFUL);
        this.resultCode = header.getInt(KEY_RESULT_CODE);
        this.resultMessage = header.getString(KEY_RESULT_MESSAGE);

        // results
        if (successful) {
            this.results = parseResults(json);
        }

    }

    private static List<LogResult> parseResults(final JSONObject json) throws JSONException {
        // A successful response must carry body.data.resultList, or JSONException is thrown.
        final JSONArray resultList = json.getJSONObject(KEY_BODY).getJSONObject(KEY_DATA).getJSONArray(KEY_RESULT_LIST);

        final List<LogResult> results = new ArrayList<LogResult>();
        for (int i = 0; i < resultList.length(); i++) {
            // parse
            final JSONObject resultItem = resultList.getJSONObject(i);
            final int code = resultItem.getInt(KEY_RESULT_CODE);
            final String message = resultItem.getString(KEY_RESULT_MESSAGE);
            // Extras are built from the whole result item, not from a sub-object.
            final Map<String, Object> extras = new Json(resultItem).toMap();

            final LogResult result = new LogResult(code, message, extras);
            results.add(result);
        }
        return results;
    }

    @Override
    public String toString() {
        try {
            return json.toString(2);
        } catch (final JSONException e) {
            e.printStackTrace();
            return json.toString();
        }
    }

    /**
     * Returns whether the request was successful or not.
     * This value reflects server-side status only.
     * If the value is {@code true}, check the values of {@link #getResults()} to determine
     * each log entry has been successfully processed on the server.
     *
     * @return {@code true} if request was successful.
     */
    public boolean isSuccessful() {
        return this.successful;
    }

    /**
     * Returns the result code.
     *
     * @return the result code.
     */
    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * Returns the result message.
     *
     * @return the result message.
     */
    public String getResultMessage() {
        return this.resultMessage;
    }

    /**
     * Returns the results.
     *
     * @return the results.
     */
    public List<LogResult> getResults() {
        // Null when isSuccessful() is false. Otherwise it holds one entry per item of resultList,
        // in order.
        return this.results;
    }

}

package com.pridalio.android.logger.api;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;

/**
 * The HTTP answer to a log request.
 */
public class LoggingHttpResponse extends DefaultHttpResponse {

    public LoggingResponse getResponse() throws JSONException {
        return new LoggingResponse(getBody());
    }
}

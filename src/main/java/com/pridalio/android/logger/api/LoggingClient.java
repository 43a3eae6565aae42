/*
 * Sends one LogRequest. It wraps the request in a LogHttpRequest, runs it through HttpClient,
 * traces both sides, and returns the parsed LoggingResponse. Every failure leaves as a
 * LoggingException whose code tells the kinds apart: server error, parse error, or I/O error.
 */
package com.pridalio.android.logger.api;

import com.pridalio.android.http.HttpClient;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

/**
 * Client for the logging API.
 * The client sends logs to the server.
 */
public class LoggingClient implements LogSender {

    private static final String TAG = "LoggingClient";

    private LoggingHttpResponse execute(final LogHttpRequest request) throws IOException {
        return HttpClient.execute(request, LoggingHttpResponse.class);
    }

    @Override
    public LoggingResponse send(final LogRequest logRequest) throws LoggingException {
        try {
            final LogHttpRequest httpRequest = new LogHttpRequest(logRequest);
            LoggingTrace.log(TAG, "Logging request: " + httpRequest);

            final LoggingHttpResponse httpResponse = execute(httpRequest);
            LoggingTrace.log(TAG, "Logging response: " + httpResponse);

            // When the HTTP response reports failure, its message and code are formatted, for
            // example as "Not Found (404)". getResponse is reached only on success.
            if (!httpResponse.isSuccessful()) {
                final String message =
                    String.format(Locale.getDefault(), "%s (%d)", httpResponse.getMessage(), httpResponse.getCode());
                throw new LoggingException(LogResult.CODE_SERVER_ERROR, message);
            }

            return httpResponse.getResponse();
        } catch (JSONException e) {
            // This catch covers JSON failures such as building the request body in the
            // LogHttpRequest constructor.
            throw new LoggingException(LogResult.CODE_PARSE_ERROR, e.toString(), e);
        } catch (IOException e) {
            throw new LoggingException(LogResult.CODE_IO_ERROR, e.toString(), e);
        }
    }

}

/*
 * Measures GET round trips to a list of URLs on one background thread and reports each outcome to
 * a listener. ping queues one task that walks the list in order, passing each URL to pingUrl and
 * its PingResult to PingListener.onResult, all on the worker thread. pingUrl replaces failures
 * with its own codes: -1 when the device is offline, 404 for an IOException while connected, and
 * 408 whenever the call took 10000 ms or more, whatever code it had before.
 */
package com.pridalio.android.ping;

import android.content.Context;

import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.network.NetworkManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlPinger {

    public static final int NOT_CONNECTED_CODE = -1;
    private static final int NOT_FOUND_CODE = 404;
    private static final int TIMEOUT_CODE = 408;
    private static final int TIMEOUT_MILLIS = 10000;

    private final Context context;
    private final PingListener listener;
    /**
     * Having a single thread means separate ping calls run one after another, never in parallel,
     * and listener callbacks arrive on this thread rather than the caller's.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public UrlPinger(Context context, PingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private PingResult pingUrl(String url) {
        long elapsedTime;
        int code;
        String message;
        long startTime = System.currentTimeMillis();
        try {
            DefaultHttpRequest httpRequest = DefaultHttpRequest.newBuilder()
                    .setUrl(url.trim())
                    .setMethod("GET")
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setReadTimeout(TIMEOUT_MILLIS)
                    .build();
            DefaultHttpResponse response = HttpClient.execute(httpRequest, DefaultHttpResponse.class);
            code = response.getCode();
            message = response.getMessage();
        } catch (IOException e) {
            // Connectivity is checked only after the failure, to tell the two cases apart: while
            // connected, the exception's message is kept with 404; offline gives -1 with a fixed
            // message.
            if (NetworkManager.isConnected(context)) {
                code = NOT_FOUND_CODE;
                message = e.getMessage();
            } else {
                code = NOT_CONNECTED_CODE;
                message = "Network is not connected.";
            }
        }
        elapsedTime = System.currentTimeMillis() - startTime;
        // This also overrides successful responses: a 200 that arrives after 10500 ms is reported
        // as 408, and so is any caught failure that took that long.
        code = elapsedTime >= TIMEOUT_MILLIS ? TIMEOUT_CODE : code;
        // The result stores the URL as given, not the trimmed form used for the request.
        PingResult ping = new PingResult(url);
        ping.setElapsedTime(elapsedTime);
        ping.setStatusCode(code);
        ping.setMessage(message);
        return ping;
    }

    public void ping(final List<String> urls) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    listener.onResult(pingUrl(url));
                }
            }
        });
    }

    public static class PingResult {
        private final String url;
        private int statusCode;
        private long elapsedTime;
        private String message;

        PingResult(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface PingListener {
        void onResult(PingResult ping);
    }
}

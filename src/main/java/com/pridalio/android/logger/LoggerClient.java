package com.pridalio.android.logger;

import android.content.Context;

import com.pridalio.android.ToastLog;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.logger.api.LogEndpoints;
import com.pridalio.android.logger.api.LogRequest;
import com.pridalio.android.logger.api.LogSender;
import com.pridalio.android.logger.api.LoggingClient;
import com.pridalio.android.logger.api.LoggingException;
import com.pridalio.android.logger.api.LoggingResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends logs of one app key to the log collector, one request per log, on its own worker thread.
 * The app's meta-data key {@value #COLLECTOR_URL_KEY}, when set, names the collector in place of
 * the built-in host.
 */
public class LoggerClient {

    private static final String TAG = "LoggerClient";

    static final String COLLECTOR_URL_KEY = "com.pridalio.logger.collector.url";

    private final URL url;
    private final String appKey;
    private final String sdkVersion;
    private final LogSender sender = new LoggingClient();
    private ExecutorService executor;

    public LoggerClient(Context context, String endpointUrl, ApiVersion version, String appKey,
                        String sdkVersion) throws MalformedURLException {
        this(LogEndpoints.getUrl(collectorUrl(context, endpointUrl), version), appKey, sdkVersion);
    }

    LoggerClient(URL url, String appKey, String sdkVersion) {
        this.url = url;
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns the collector URL that the app's meta-data names, or {@code defaultUrl}.
     */
    static String collectorUrl(Context context, String defaultUrl) {
        String url = ApplicationInfo.getMetaDataString(context, COLLECTOR_URL_KEY);
        return url != null ? url : defaultUrl;
    }

    public synchronized void initialize() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Queues the log for sending; a failure is only written to the device log.
     */
    public synchronized void log(final LogData logData) {
        initialize();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(logData);
                } catch (LoggingException e) {
                    ToastLog.w(TAG, "Sending the log failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the log now, on the calling thread, stamped with this client's app key and SDK version.
     */
    LoggingResponse send(LogData logData) throws LoggingException {
        logData.put("appKey", appKey);
        logData.put("sdkVersion", sdkVersion);
        return sender.send(LogRequest.newBuilder(url).addData(logData).build());
    }
}

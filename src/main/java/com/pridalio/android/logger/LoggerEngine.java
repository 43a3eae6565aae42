/*
 * Wires one app key's logging. It picks the settings and log URLs, owns one worker thread that
 * runs the settings fetch, filtering and sending in the order queued, and hooks the crash
 * reporters to that thread. Logs enter through log or report and are copied with merged user
 * fields on the caller's thread before they are queued. Crashes enter through sendCrash, which
 * skips the filters and blocks until sent. The listener and crash adapter can be replaced at any
 * time and are read once per task.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.CrashDumpGenerator;
import com.pridalio.android.crash.CrashReport;
import com.pridalio.android.crash.CrashSender;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.crash.JavaCrashReporter;
import com.pridalio.android.crash.ndk.NativeCrashReporter;
import com.pridalio.android.logger.api.ConfigUrlBuilder;
import com.pridalio.android.logger.api.LogEndpoints;
import com.pridalio.android.logger.api.LogResult;
import com.pridalio.android.logger.api.LoggingException;
import com.pridalio.android.logger.api.LoggingResponse;
import com.pridalio.android.logger.api.Settings;
import com.pridalio.android.logger.api.SettingsApi;
import com.pridalio.android.logger.api.SettingsException;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.logger.filter.LogTypeFilter;
import com.pridalio.android.logger.settings.LoggerSettings;

import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The logger of one app key. On its own worker thread, in order: it fetches the app key's
 * settings and turns on the filters that they name, then for each log adds the user fields,
 * applies the filters, sends it and tells the listener. With crash reporting on, it sends Java
 * and native crashes as crash logs.
 */
class LoggerEngine {

    private static final String TAG = "LoggerEngine";
    /**
     * Used for both the settings URL and the log URL.
     */
    private static final ApiVersion API_VERSION = ApiVersion.V2;

    /**
     * A single thread runs the settings fetch, logs and crashes one at a time in order. Filter
     * state is touched only from this thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LoggerClient client;
    private final LogLevelFilter levelFilter = new LogLevelFilter(false);
    private final LogTypeFilter typeFilter = new LogTypeFilter(false);
    private final DuplicateLogFilter duplicateFilter = new DuplicateLogFilter(false);
    /**
     * Order matters: the first DENY stops the loop, so the duplicate filter sees only logs that
     * the level and type filters let through.
     */
    private final List<LogFilter> filters = Arrays.<LogFilter>asList(levelFilter, typeFilter, duplicateFilter);
    /**
     * ConcurrentHashMap lets setUserField change fields while another thread copies them in
     * withUserFields. It allows no null values.
     */
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    /**
     * volatile so the worker sees a listener set from another thread.
     */
    private volatile ToastLoggerListener listener;
    private volatile CrashDataAdapter crashDataAdapter;

    LoggerEngine(Context context, String appKey, ServiceZone zone, boolean crashEnabled) {
        this(context, appKey, zone, LoggerSettings.CONSOLE, crashEnabled);
    }

    LoggerEngine(Context context, String appKey, ServiceZone zone, LoggerSettings settings, boolean crashEnabled) {
        final URL settingsUrl;
        // With null as the default, the result is null only when no meta-data collector URL is
        // set.
        String collectorUrl = LoggerClient.collectorUrl(context, null);
        try {
            // Without a collector URL, both URLs come from the service zone; with one, both are
            // built from it in place of the zone.
            if (collectorUrl == null) {
                settingsUrl = ConfigUrlBuilder.buildUrl(API_VERSION, zone, appKey);
                client = new LoggerClient(LogEndpoints.getUrl(API_VERSION, zone), appKey, ToastSdk.getSdkVersion());
            } else {
                settingsUrl = ConfigUrlBuilder.buildUrl(collectorUrl, API_VERSION, appKey);
                client = new LoggerClient(LogEndpoints.getUrl(collectorUrl, API_VERSION), appKey, ToastSdk.getSdkVersion());
            }
        } catch (MalformedURLException e) {
            // A malformed URL fails construction with an unchecked exception.
            throw new IllegalArgumentException(e.toString(), e);
        }

        // Only CONSOLE settings start a fetch; otherwise the filters are never configured.
        if (settings == LoggerSettings.CONSOLE) {
            // This is queued before any log can be, so every log runs after the fetch has finished
            // or failed.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    applySettings(settingsUrl);
                }
            });
        }

        if (crashEnabled) {
            // Both reporters share this sender, so Java and native crashes both go through
            // sendCrash.
            CrashSender sender = new CrashSender() {
                @Override
                public void send(CrashReport crashReport) {
                    sendCrash(crashReport);
                }
            };
            JavaCrashReporter.create(new CrashDumpGenerator() {
                @Override
                public String generate(Throwable throwable) {
                    return Log.getStackTraceString(throwable);
                }
            }, sender).start();
            NativeCrashReporter.newDefaultReporter(context, sender).start();
        }
    }

    private void applySettings(URL settingsUrl) {
        try {
            Settings settings = SettingsApi.fetchSettings(settingsUrl);
            // Refused settings return early and leave all three filters as they were.
            if (!settings.isSuccess()) {
                ToastLog.w(TAG, "Settings were refused: status " + settings.getStatus());
                return;
            }
            // Each filter takes its enabled flag and its parameter from its own section of the
            // settings.
            Settings.LogLevelFilterConfig level = settings.getLogLevelFilter();
            levelFilter.setEnabled(level.isEnabled());
            levelFilter.setLevel(level.getLogLevel());
            Settings.LogTypeFilterConfig type = settings.getLogTypeFilter();
            typeFilter.setEnabled(type.isEnabled());
            typeFilter.setTypes(type.getLogTypes());
            Settings.DuplicateFilterConfig duplicate = settings.getDuplicateFilter();
            duplicateFilter.setEnabled(duplicate.isEnabled());
            duplicateFilter.setExpiryMillis(duplicate.getExpiredTime());
        } catch (SettingsException | JSONException e) {
            // The fetch runs once and is not retried, so the filters keep this state for the
            // engine's life.
            ToastLog.w(TAG, "Settings could not be read, no filter is on: " + e.getMessage());
        }
    }

    void log(LogEntry entry) {
        // User fields are merged on the caller's thread. A field set after this call misses this
        // log, and the caller's entry is not changed.
        final LogEntry log = withUserFields(entry, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Read once, so all callbacks for one log go to the same listener even if it is
                // replaced meanwhile.
                ToastLoggerListener listener = LoggerEngine.this.listener;
                for (LogFilter filter : filters) {
                    // A denied log gets onFilter with the denying filter, and no onSave or send.
                    if (filter.filter(log) == LogFilter.DENY) {
                        if (listener != null) {
                            listener.onFilter(log, filter);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    // onSave fires before sending, so the listener sees every log that passed the
                    // filters, even one that then fails to send.
                    listener.onSave(log);
                }
                send(log, listener);
            }
        });
    }

    void report(ExceptionLog exceptionLog) {
        // Exception logs go through the same filters as any other log.
        log(exceptionLog);
    }

    void report(String tag, Throwable throwable, Map<String, Object> extraInfo) {
        // A reported throwable becomes a NORMAL, ERROR-level log with the tag as its message and
        // the stack trace as its dump. Its extraInfo become the entry's own user fields.
        report(new ExceptionLog.Builder()
                .setLogType("NORMAL")
                .setLogLevel(LogLevel.ERROR)
                .setLogMessage(tag)
                .setCrashStyle("android-java")
                .setCrashSymbolMethod("proguard")
                .setCrashDumpData(Log.getStackTraceString(throwable))
                .setUserFields(extraInfo)
                .build());
    }

    /**
     * Sends the crash past the filters and waits until it is sent, since the process may end
     * right after.
     */
    private void sendCrash(CrashReport crashReport) {
        // Read once, since another thread may replace the volatile adapter.
        CrashDataAdapter adapter = crashDataAdapter;
        // Adapter fields rank between the engine's fields and the crash's own fields.
        final LogEntry log = withUserFields(crashReport.getExceptionLog(), adapter != null ? adapter.getUserFields() : null);
        try {
            // get blocks the calling thread until this send, and every task queued before it, has
            // run.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // No filter runs and onSave is not called; only onSuccess or onError can fire.
                    send(log, listener);
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            // An interrupt, or an exception thrown from send, ends the wait and is only logged.
            ToastLog.e(TAG, "Sending the crash failed.", e);
        }
    }

    private void send(LogEntry log, ToastLoggerListener listener) {
        LoggingException error;
        try {
            // Runs on the worker; LoggerClient.send stamps the app key and SDK version into the
            // log.
            LoggingResponse response = client.send(log);
            // Failure has two levels: the whole response is refused, or its result rejects the
            // log.
            if (!response.isSuccessful()) {
                error = new LoggingException(response.getResultCode(), response.getResultMessage());
            } else {
                // Only the first result is read, because LoggerClient.send puts exactly one log in
                // each request.
                LogResult result = response.getResults().get(0);
                if (result.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(log);
                    }
                    return;
                }
                error = new LoggingException(result.getCode(), result.getMessage());
            }
        } catch (LoggingException e) {
            // All three failure paths end in the same warning and onError call.
            error = e;
        }
        ToastLog.w(TAG, "The log was not sent: " + error.getMessage());
        if (listener != null) {
            listener.onError(log, error);
        }
    }

    /**
     * Copies the entry with this logger's user fields, then the extra ones, then the entry's own.
     */
    private LogEntry withUserFields(LogEntry entry, Map<String, Object> extra) {
        // Later putAll calls win. For example, engine "k"=1, extra "k"=2 and entry "k"=3 give the
        // log "k"=3; with no entry value it gets 2.
        Map<String, Object> fields = new HashMap<>(userFields);
        if (extra != null) {
            fields.putAll(extra);
        }
        if (entry.getUserFields() != null) {
            fields.putAll(entry.getUserFields());
        }
        // The copy keeps the caller's entry unchanged; setUserFields stores a fresh HashMap of the
        // merged fields.
        LogEntry log = new LogEntry(entry);
        log.setUserFields(fields);
        return log;
    }

    void setCrashDataAdapter(CrashDataAdapter adapter) {
        // The adapter supplies user fields only for crashes, and is read once per crash.
        crashDataAdapter = adapter;
    }

    void setLoggerListener(ToastLoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a field to every later log of this logger; a null value takes the field away.
     */
    void setUserField(String key, Object value) {
        if (value == null) {
            // The value is removed rather than stored, because ConcurrentHashMap rejects null
            // values. Logs already queued keep their copy.
            userFields.remove(key);
        } else {
            userFields.put(key, value);
        }
    }
}

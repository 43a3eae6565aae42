/*
 * Sends audit records through a LoggerClient, stamping each one with app, device, identifier and
 * country details that are gathered once. getInstance lazily builds one shared instance under
 * LOCK. The constructor creates the client and reads the app label, version, identifiers, SIM
 * country and device model from the first Context it receives. log then copies these stored values
 * into every LogData, along with the caller's category, level, message and extra map. If the
 * client could not be created, log returns without sending anything.
 */
package com.pridalio.android.ttba;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pridalio.android.IdentifierProvider;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.LoggerClient;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

import java.net.MalformedURLException;
import java.util.Map;

public class AuditLogger {
    private static final String TAG = "AuditLogger";

    private static final String ENDPOINT_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final ApiVersion API_VERSION = ApiVersion.V2;
    private static final String API_KEY = "YOUR_APP_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String SDK_VERSION = "0.27.1";

    private static final String OS_NAME = "Android";
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * Guards creation of the shared instance, so concurrent first calls build only one
     * AuditLogger.
     */
    private static final Object LOCK = new Object();

    private static AuditLogger instance = null;

    private LoggerClient client;

    private String appId;
    private String appName;
    private String appVersion;
    private String deviceId;
    private String setupId;
    private String launchedId;
    private String countryCode;
    private String deviceModel;

    /**
     * The Context passed on the first call decides every stored field. Later calls return the
     * existing instance unchanged, so the contexts they pass are ignored.
     */
    public static AuditLogger getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AuditLogger(context);
            }
        }
        return instance;
    }

    private AuditLogger(Context context) {
        client = createClient(context);

        appId = ApplicationInfo.getPackageName(context);
        appName = ApplicationInfo.getLabel(context);
        appVersion = ApplicationInfo.getVersionName(context);

        deviceId = IdentifierProvider.getInstance().getDeviceId(context);
        setupId = IdentifierProvider.getInstance().getSetupId(context);
        launchedId = IdentifierProvider.getInstance().getLaunchedId();

        countryCode = TelephonyInfo.getSimCountryIso(context);
        deviceModel = DeviceInfo.getDeviceModel();

        // Fall back to the locale's country when the SIM gives none
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
    }

    /**
     * Builds the client on the application context rather than the caller's context, and
     * initializes it before returning. A MalformedURLException leaves the result null, and log
     * then drops every record.
     */
    private static LoggerClient createClient(Context context) {
        LoggerClient client = null;
        try {
            client = new LoggerClient(context.getApplicationContext(),
                    AuditLogger.ENDPOINT_URL,
                    AuditLogger.API_VERSION,
                    AuditLogger.API_KEY,
                    AuditLogger.SDK_VERSION);

            client.initialize();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Builds one record per call: first the caller's category, level and message, then the fixed
     * identifying fields gathered at construction, then any entries from map. A null map adds
     * nothing.
     */
    public void log(String category, LogLevel logLevel, String logMessage, Map<String, Object> map) {
        if (client == null) {
            return;
        }

        LogData logData = new LogData();

        logData.setCategory(category);
        logData.setLevel(logLevel);
        logData.setMessage(logMessage);

        logData.setField("appID", this.appId);
        logData.setField("appName", this.appName);
        logData.setField("appVersion", this.appVersion);
        logData.setField("os", AuditLogger.OS_NAME);
        logData.setField("osVersion", AuditLogger.OS_VERSION);

        logData.setField("deviceID", this.deviceId);
        logData.setField("setupID", this.setupId);
        logData.setField("launchedID", this.launchedId);

        logData.setField("countryCode", this.countryCode);
        logData.setField("deviceModel", this.deviceModel);

        // The caller's extra properties are added after the fixed fields.
        if (map != null) {
            logData.putAll(map);
        }
        client.log(logData);
    }

}

/*
 * Checks, under Robolectric against a local log collector, that SDK usage reports reach the
 * collector as sdk-audit logs from Android and that repeated audits of one SDK in the same app
 * version give a single record. Clearing the static loggedSdks map by reflection empties what the
 * process remembers, and raising the package's versionCode makes the next audit go out again.
 */
package com.pridalio.android.ttba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.stubs.LogCollectorServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkUsageAuditTest {

    @Test
    public void usageIsSentOncePerAppVersion() throws Exception {
        LogCollectorServer collector = LoggerTestSupport.start();

        // No audit call comes before this wait, so the l&c record comes from starting the logger
        // through LoggerTestSupport.start().
        JSONObject loggerUsage = collector.awaitLog("sdkFunction", "l&c", 10000);
        assertNotNull(loggerUsage);
        assertEquals("sdk-audit", loggerUsage.getString("logType"));
        assertEquals("Android", loggerUsage.getString("os"));

        SdkUsageAudit.audit(RuntimeEnvironment.getApplication(), SdkUsageAudit.SdkId.NBI);
        SdkUsageAudit.audit(RuntimeEnvironment.getApplication(), SdkUsageAudit.SdkId.NBI);
        SdkUsageAudit.audit(RuntimeEnvironment.getApplication(), SdkUsageAudit.SdkId.PUSH_FCM);

        assertNotNull(collector.awaitLog("sdkFunction", "push-fcm", 10000));
        // Counts are read only after push-fcm has arrived: two NBI calls in one version leave one
        // NBI record, and l&c is still single.
        assertEquals(1, collector.count("sdkFunction", "nbi"));
        assertEquals(1, collector.count("sdkFunction", "l&c"));

        // A later launch of the same version sends nothing; a launch of a new version sends again.
        Map<?, ?> launched = ReflectionHelpers.getStaticField(SdkUsageAudit.class, "loggedSdks");
        // Empties the in-memory record of sent SDKs, as a new process would have.
        launched.clear();
        SdkUsageAudit.audit(RuntimeEnvironment.getApplication(), SdkUsageAudit.SdkId.NBI);
        launched.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Raising versionCode in the shadow package info makes the app report a newer version to
        // the next audit.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        SdkUsageAudit.audit(app, SdkUsageAudit.SdkId.NBI);
        // Polls up to 1000 times 10 ms, about 10 s, because the record reaches the collector some
        // time after the call.
        for (int i = 0; i < 1000 && collector.count("sdkFunction", "nbi") < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, collector.count("sdkFunction", "nbi"));
    }
}

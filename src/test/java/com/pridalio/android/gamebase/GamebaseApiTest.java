/*
 * Robolectric tests of the public Gamebase utility surface. They cover the debug switch and the
 * log level it sets, device and carrier codes read from shadowed system services, display-language
 * fallback, the active-network queries and permission checks and requests. They also cover alerts
 * and toasts, and adding, removing and notifying event handlers. Each test sets up the shadowed
 * Android state it needs and then reads it back through Gamebase, so the assertions pin down how
 * each value is mapped.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.base.PermissionResults;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.logger.LoggerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebaseApiTest {

    @Test
    public void debugModeReachesTheSdkAndItsLogLevel() throws Exception {
        GamebaseTestSupport.server();
        // Turning debug on also turns on the Toast SDK's debug mode and sets the logger to
        // VERBOSE, and turning it off sets WARN.
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        assertTrue(ToastSdk.isDebugMode());
        assertEquals(Log.VERBOSE, Logger.getLogLevel());

        Gamebase.setDebugMode(false);
        assertFalse(Gamebase.isDebugMode());
        assertEquals(Log.WARN, Logger.getLogLevel());
        assertEquals("2.27.0", Gamebase.getSDKVersion());
    }

    @Test
    public void deviceCodesComeFromTheSimTheNetworkAndTheLocale() throws Exception {
        GamebaseTestSupport.server();
        Context sdkContext = GamebaseSystemInfo.getInstance().getApplicationContext();
        TelephonyManager telephony = (TelephonyManager) sdkContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Shadows the telephony service of the SDK's own application context, since that is the
        // context Gamebase reads from.
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setNetworkOperator("45005");
        shadowOf(telephony).setNetworkOperatorName("SKT");

        // The SIM's "kr" is reported upper-cased as "KR", while the device country "US" and the
        // language "en" come from Robolectric's default en-US locale.
        assertEquals("KR", Gamebase.getCountryCodeOfUSIM());
        assertEquals("US", Gamebase.getCountryCodeOfDevice());
        assertEquals("45005", Gamebase.getCarrierCode());
        assertEquals("SKT", Gamebase.getCarrierName());
        assertEquals("en", Gamebase.getDeviceLanguageCode());
    }

    @Test
    public void theDisplayLanguageFallsBackToOneWithStrings() throws Exception {
        GamebaseTestSupport.initialize();
        Gamebase.setDisplayLanguageCode("en");
        assertEquals("en", Gamebase.getDisplayLanguageCode());

        // "xx" has no strings, so the code stays "en" instead of taking the unknown value.
        Gamebase.setDisplayLanguageCode("xx");
        assertEquals("en", Gamebase.getDisplayLanguageCode());
    }

    @Test
    public void networkAnswersTheActiveNetwork() throws Exception {
        GamebaseTestSupport.server();
        ConnectivityManager connectivity = (ConnectivityManager) GamebaseSystemInfo.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name by reflection so that getTypeName has "WIFI" to report.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertTrue(Gamebase.Network.isConnected());
        assertEquals(ConnectivityManager.TYPE_WIFI, Gamebase.Network.getType());
        assertEquals("WIFI", Gamebase.Network.getTypeName());

        // With no active network, the three answers fall back to false, -1 and "NONE".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Gamebase.Network.isConnected());
        assertEquals(-1, Gamebase.Network.getType());
        assertEquals("NONE", Gamebase.Network.getTypeName());
    }

    @Test
    public void permissionsAreCheckedAndRequestedThroughTheirActivity() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        assertFalse(Gamebase.Util.checkPermissions(app, camera));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Gamebase.Util.checkPermissions(app, camera));

        final List<PermissionResults.ResultType> results = new ArrayList<>();
        PermissionResults.PermissionCallback collect = new PermissionResults.PermissionCallback() {
            @Override
            public void onResult(PermissionResults.ResultType resultType) {
                results.add(resultType);
            }
        };
        // Runs the request twice, granted and then denied, so the callback collects SUCCESS and
        // then FAIL in that order.
        for (int grant : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            Gamebase.Util.requestPermissions(app, camera, collect);
            // requestPermissions only starts GetPermissionsActivity, so the test takes its intent
            // and builds that activity itself.
            Intent intent = shadowOf(app).getNextStartedActivity();
            GetPermissionsActivity activity = Robolectric.buildActivity(GetPermissionsActivity.class, intent).setup().get();
            assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Feeds the user's answer back to the activity as the system would.
            activity.onRequestPermissionsResult(10, new String[] {Manifest.permission.CAMERA}, new int[] {grant});
            // The activity finishes after delivering each answer, whichever it was.
            assertTrue(activity.isFinishing());
        }
        assertEquals(List.of(PermissionResults.ResultType.SUCCESS, PermissionResults.ResultType.FAIL), results);
    }

    @Test
    public void alertsAndToastsShow() {
        Activity activity = GamebaseTestSupport.activity();
        Gamebase.Util.showAlert(activity, "Title", "Message");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Message", shadowOf(alert).getMessage().toString());

        Gamebase.Util.showToast(activity, "Saved", Toast.LENGTH_SHORT);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventHandlersHearTheEventsUntilRemoved() {
        final List<String> heard = new ArrayList<>();
        GamebaseEventHandler first = new GamebaseEventHandler() {
            @Override
            public void onReceive(GamebaseEventMessage message) {
                heard.add("first " + message.category);
            }
        };
        GamebaseEventHandler second = new GamebaseEventHandler() {
            @Override
            public void onReceive(GamebaseEventMessage message) {
                heard.add("second " + message.category);
            }
        };
        Gamebase.addEventHandler(first);
        Gamebase.addEventHandler(second);
        // Removing the first handler leaves the second, so only the second handler hears the next
        // event.
        Gamebase.removeEventHandler(first);
        notifyAndAwait(heard, 1);
        assertEquals(List.of("second purchaseUpdated"), heard);

        // Handlers run in the order they were added: the one added last hears it last.
        Gamebase.removeAllEventHandler();
        Gamebase.addEventHandler(first);
        notifyAndAwait(heard, 2);
        assertEquals(List.of("second purchaseUpdated", "first purchaseUpdated"), heard);
        Gamebase.removeAllEventHandler();
    }

    /**
     * Sends one purchaseUpdated event and waits until the shared list holds count entries; the
     * list is never cleared, so count is cumulative across calls.
     */
    private static void notifyAndAwait(final List<String> heard, final int count) {
        GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage("purchaseUpdated", ""));
        // The wait's boolean result is ignored here, so a timeout shows up as a failing list
        // comparison afterwards.
        LoggerTestSupport.await(new LoggerTestSupport.Condition() {
            @Override
            public boolean holds() {
                return heard.size() >= count;
            }
        });
    }
}

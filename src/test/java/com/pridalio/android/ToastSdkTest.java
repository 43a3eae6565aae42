/*
 * Checks ToastSdk's static state under Robolectric. initialize keeps the Application and sets the
 * initialized flag, and debug mode toggles. User ID changes reach local broadcast receivers once
 * per distinct value. ActivityLifecycleTracker counts created activities and foreground state once
 * the SDK is started, and FileStore points at the app's files directory.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.storage.FileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToastSdkTest {

    @Test
    public void initializeKeepsTheApplicationContextAndState() {
        Application app = RuntimeEnvironment.getApplication();
        ToastSdk.initialize(app);
        assertTrue(ToastSdk.isInitialized());
        assertEquals(app, ToastSdk.getApplicationContext());
        ToastSdk.setDebugMode(true);
        assertTrue(ToastSdk.isDebugMode());
        // Debug mode is switched back off after the check, so later code in the process does not
        // run with it on.
        ToastSdk.setDebugMode(false);
        // Pins the SDK version string that getSdkVersion reports.
        assertEquals("0.27.1", ToastSdk.getSdkVersion());
    }

    @Test
    public void userIdChangeIsBroadcastLocallyOncePerChange() {
        Application app = RuntimeEnvironment.getApplication();
        ToastSdk.initialize(app);
        final List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver records getUserId at delivery instead of reading the intent.
                heard.add(ToastSdk.getUserId());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.pridalio.core.USER_ID_CHANGED"));
        ToastSdk.setUserId("user-1");
        ToastSdk.setUserId("user-1");
        ToastSdk.setUserId("user-2");
        // Idling the main Looper runs anything queued on it, so pending broadcasts are delivered
        // before the receiver is removed.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        ToastSdk.setUserId("user-3");
        shadowOf(Looper.getMainLooper()).idle();
        // The repeated "user-1" gives no second entry, and "user-3", set after unregistering, is
        // not heard.
        assertEquals(List.of("user-1", "user-2"), heard);
    }

    @Test
    public void trackerFollowsActivitiesAfterInitialize() {
        // The SDK is started before the activity is built, since the count below expects the
        // tracker to see its creation.
        ToastSdk.initialize(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        assertEquals(1, ActivityLifecycleTracker.getCreatedActivityCount());
        // Created but not started, so the activity is counted yet the app is not in the
        // foreground.
        assertFalse(ActivityLifecycleTracker.isForeground());
        controller.start().resume();
        assertTrue(ActivityLifecycleTracker.isForeground());
        controller.pause().stop();
        assertFalse(ActivityLifecycleTracker.isForeground());
        controller.destroy();
        assertEquals(0, ActivityLifecycleTracker.getCreatedActivityCount());
    }

    @Test
    public void fileStoreGivesTheFilesDirectory() {
        Application app = RuntimeEnvironment.getApplication();
        File directory = new FileStore(app).getDirectory();
        assertNotNull(directory);
        assertTrue(directory.isDirectory());
        // Compares with getFilesDir, so FileStore must use the app's internal files directory.
        assertEquals(app.getFilesDir(), directory);
    }
}

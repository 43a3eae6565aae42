/*
 * Keeps one process-wide registry of receivers and their filters. sendBroadcast matches the intent
 * against each filter under the registry lock, releases the lock, and then posts each matched
 * receiver's onReceive to the UI thread. Registering the same receiver again replaces its filter.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts within this process: receivers registered here get the intents sent here, on the
 * UI thread, and no other app sees them.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    /**
     * LinkedHashMap keeps registration order, which is the order in which matched receivers are
     * posted; keyed by receiver, so one receiver holds one filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context where there is one, so the singleton does not hold an
            // activity; the context of any later call is ignored.
            instance = new LocalBroadcastManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.put(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /**
     * Returns whether any receiver matched; the matched receivers run later on the UI thread.
     */
    public boolean sendBroadcast(final Intent intent) {
        // Matches are copied out so receivers run outside the lock and may register or unregister
        // from onReceive.
        final List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                // IntentFilter.match returns a negative code on a mismatch and a non-negative one
                // on a match; the last argument is only a log tag.
                if (entry.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(),
                        intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matched.add(entry.getKey());
                }
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
        // Returns before any receiver has run.
        return !matched.isEmpty();
    }
}

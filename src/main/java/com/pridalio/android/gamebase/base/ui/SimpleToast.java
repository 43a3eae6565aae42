/*
 * Static helper that posts a toast to the main thread, so that callers on any thread can show one.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.widget.Toast;

import com.pridalio.android.util.UiThreadHelper;

public final class SimpleToast {
    private SimpleToast() {
    }

    /**
     * Shows the text on the main thread; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(final Context context, final String text, final int duration) {
        // A null context ends the call quietly instead of failing inside Toast.makeText.
        if (context == null) {
            return;
        }
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}

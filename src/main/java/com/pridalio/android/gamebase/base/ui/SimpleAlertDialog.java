/*
 * Shows a basic AlertDialog with a title, a message and up to two buttons, and can be called from
 * any thread. Every overload funnels into the nine-argument show, which builds and shows the
 * dialog inside a Runnable. If the caller is not on the context's main looper, that Runnable is
 * posted to a Handler on the main looper; otherwise it runs at once. Shorter overloads pass null
 * for missing buttons, listeners and cancel listener. The overloads without a button label take it
 * from the platform's OK string.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

public class SimpleAlertDialog {
    private static final String TAG = "SimpleAlertDialog";
    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    /**
     * Cancelable by default; goes through the four-argument overload, which ends in a single OK
     * button with no listener.
     */
    public static void show(final Context context, final String title, final String message) {
        show(context, title, message, true);
    }

    public static void show(final Context context, final String title, final String message,
                            final DialogInterface.OnClickListener positiveButton, final boolean cancelable) {
        String buttonStr = null;

        try {
            // android.R.string.ok makes the label follow the device language; the finally block
            // falls back to "OK" if the lookup throws NotFoundException or leaves the label null.
            buttonStr = context.getResources().getString(android.R.string.ok);
        } catch (Resources.NotFoundException ignored) {
        } finally {
            if (buttonStr == null) {
                buttonStr = "OK";
            }
        }

        // Only the positive button is set here; there is no negative button and no cancel
        // listener.
        show(context, title, message, buttonStr, positiveButton, null, null, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveButton, final DialogInterface.OnClickListener positiveListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener,
                            final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        // Building and showing are wrapped so the same code can run either directly or later on
        // the main thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButton, positiveListener)
                        .setNegativeButton(negativeButton, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        };


        // A background thread without a looper returns null from myLooper, which also differs from
        // the main looper, so the dialog is posted. Posting is asynchronous, so show returns
        // before the dialog appears and gives the caller no handle on it.
        if (Looper.myLooper() != context.getMainLooper()) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(r);
        } else {
            r.run();
        }
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveButton, final DialogInterface.OnClickListener positiveListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener,
                            final boolean cancelable) {
        show(context, title, message, positiveButton, positiveListener, negativeButton, negativeListener, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            final String buttonDescription, final DialogInterface.OnClickListener positiveButton,
                            final boolean cancelable) {
        show(context, title, message, buttonDescription, positiveButton, null, null, null, cancelable);
    }

    /**
     * The null listener resolves to the overload that looks up the OK label, so the button has no
     * listener of its own.
     */
    public static void show(final Context context, final String title, final String message, final boolean cancelable) {
        show(context, title, message, null, cancelable);
    }
}

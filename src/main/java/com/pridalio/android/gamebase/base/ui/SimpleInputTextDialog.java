/*
 * Shows an AlertDialog holding an EditText, with optional positive and negative buttons. The full
 * overload builds the dialog on the context's main thread and posts it when called from another
 * thread, the same way the alert helper does. The short overload creates the EditText itself. It
 * wraps the caller's OnClickListener so the positive button hands over both the dialog and that
 * EditText, letting the caller read the entered text.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

public class SimpleInputTextDialog {
    private static final String TAG = "SimpleInputTextDialog";

    public static void show(final Context context, final String title, final String message,
                            final EditText input,
                            final String positiveButton, final DialogInterface.OnClickListener positiveListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener,
                            final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setView(input)
                        .setPositiveButton(positiveButton, positiveListener)
                        .setNegativeButton(negativeButton, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        };

        // When posted, the dialog appears after show has returned, and the caller gets no
        // reference to it.
        if (Looper.myLooper() != context.getMainLooper()) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(r);
        } else {
            r.run();
        }
    }

    public static void show(final Context context, final String title, final String message,
                            final String positiveButton, final OnClickListener clickListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener) {
        // Created here so the same instance is both placed in the dialog and passed back in the
        // click callback.
        final EditText input = new EditText(context);

        // This overload always passes no cancel listener and makes the dialog cancelable.
        show(context, title, message, input, positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener still leaves a positive button; the button then does nothing
                // beyond the dialog's own handling.
                if (clickListener != null) {
                    clickListener.onClick(dialog, input);
                }
            }
        }, negativeButton, negativeListener, null, true);
    }

    /**
     * Carries the EditText along with the dialog, unlike DialogInterface.OnClickListener, which
     * passes only a button index.
     */
    public interface OnClickListener {
        void onClick(final DialogInterface dialog, final EditText input);
    }
}

/*
 * Shows a list of selectable items in an AlertDialog, with an optional negative button. Both List
 * overloads convert the list to a CharSequence array and end in the array overload. That overload
 * shows the dialog on the context's main thread and posts it when called from another thread. The
 * item listener receives the index of the tapped item in that array, which is the same as its
 * position in the list.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class SimpleSelectItemDialog {
    private static final String TAG = "SimpleSelectItemDialog";

    public static void show(final Context context, final String title, final CharSequence[] items,
                            final DialogInterface.OnClickListener itemListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener,
                            final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Calling show() on the builder creates and shows the dialog in one step.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setItems(items, itemListener)
                        .setNegativeButton(negativeButton, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(cancelable)
                        .show();
            }
        };

        // A caller off the main looper gets the dialog asynchronously, after show has returned.
        if (Looper.myLooper() != context.getMainLooper()) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(r);
        } else {
            r.run();
        }
    }

    public static void show(final Context context, final String title, final List<String> itemList,
                            final DialogInterface.OnClickListener itemListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener,
                            final DialogInterface.OnCancelListener cancelListener, final boolean cancelable) {
        // toArray with a zero-length array returns a new array of the list's size. Example: ["A",
        // "B"] becomes a two-element array, and tapping "B" passes index 1 to itemListener.
        show(context, title, itemList.toArray(new CharSequence[0]), itemListener, negativeButton, negativeListener, cancelListener, cancelable);
    }

    public static void show(final Context context, final String title, final List<String> itemList,
                            final DialogInterface.OnClickListener itemListener,
                            final String negativeButton, final DialogInterface.OnClickListener negativeListener) {
        // No cancel listener is set, and the dialog is cancelable.
        show(context, title, itemList, itemListener, negativeButton, negativeListener, null, true);
    }
}

/*
 * Shows a non-cancelable kickout alert whose title, message and button text come from the intent
 * extras, and reports the intent's stamp to KickoutEventHandler's static callback when the
 * activity is destroyed. The back key does nothing and the only button finishes the activity, so
 * onDestroy is where the stamp gets reported.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class KickoutAlertActivity extends Activity {

    private AlertDialog dialog;
    private String stamp;

    /**
     * The callback is null if no KickoutEventHandler has been constructed yet, and the stamp is
     * null if the extra was absent; either way, whatever is there is passed on.
     */
    private void notifyCallback() {
        KickoutEventHandler.KickoutCallback callback = KickoutEventHandler.getCallback();
        if (callback != null) {
            callback.onResolve(stamp);
        }
    }

    @Override
    public void onBackPressed() {
        // to avoid from closing dialog
        // NOP
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final String alertTitle = intent.getStringExtra("alertTitle");
        final String alertMessage = intent.getStringExtra("alertMessage");
        final String alertButtonText = intent.getStringExtra("alertButtonText");
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(alertButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface kickoutAlertDialog, int which) {
                        kickoutAlertDialog.dismiss();
                        KickoutAlertActivity.this.finish();
                    }
                });
        // The dialog is kept in a field so onDestroy can dismiss it if the activity goes away
        // while the dialog is still showing.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        Logger.d("KickoutAlertActivity", "Kickout Alert Activity is destroyed.");

        if (dialog != null) {
            dialog.dismiss();
        }

        // Runs on every destroy, whatever its cause, not only after the button is pressed.
        notifyCallback();

        super.onDestroy();
    }
}

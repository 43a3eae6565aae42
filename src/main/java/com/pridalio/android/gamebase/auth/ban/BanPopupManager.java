package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.data.BanInfo;

/**
 * Shows a banned user the ban notice and its detail page. The popup is written by the auth issue.
 */
public class BanPopupManager {
    public void show(final Activity activity, final BanInfo banInfo, final BanPopupCallback callback) {
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    public interface BanPopupCallback {
        void onClose();
    }
}

package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * Shows the launching notice; the callback runs when it is dismissed.
 * (Plain body: a later issue fills in the full notice popup.)
 */
public final class NoticePopup {
    public interface NoticeCallback {
        void onDismiss();
    }

    public void show(final Activity activity, final LaunchingNoticeInfo noticeInfo, final NoticeCallback callback) {
        SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        }, false);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }
}

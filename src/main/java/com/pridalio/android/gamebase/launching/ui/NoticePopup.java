/*
 * Shows a notice dialog and holds the caller's callback until the notice ends. Three paths go
 * through dismiss: the close button, a failed attempt to open the details, and a result with the
 * notice request code. Because dismiss clears the callback before calling it, only the first of
 * these reaches the callback. Once the details are open, the host activity must forward its
 * onActivityResult here, or the callback is never called.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

/**
 * Shows the launching notice. With a url it offers its details, opened for a result; the callback
 * runs once, when the notice is closed or the user comes back from its details.
 */
public final class NoticePopup {
    public interface NoticeCallback {
        void onDismiss();
    }

    /**
     * Marks the details activity's result, so onActivityResult ignores the results of any other
     * request.
     */
    private static final int NOTICE_DETAIL_REQUEST_CODE = 38293;

    private NoticeCallback callback;

    /**
     * Clearing the field before the call turns a second close, such as a late activity result,
     * into a no-op.
     */
    private void dismiss() {
        NoticeCallback current = callback;
        callback = null;
        if (current != null) {
            current.onDismiss();
        }
    }

    /**
     * A second show before the first notice ends replaces the callback, and the earlier callback
     * is never called.
     */
    public void show(final Activity activity, final LaunchingNoticeInfo noticeInfo, final NoticeCallback callback) {
        this.callback = callback;
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        };
        DialogInterface.OnClickListener detail = null;
        if (!TextUtils.isEmpty(noticeInfo.getUrl())) {
            detail = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(noticeInfo.getUrl())),
                                NOTICE_DETAIL_REQUEST_CODE);
                    } catch (Exception e) {
                        // This happens, for example, when no app can view the URL. The notice then
                        // ends at once instead of waiting for a result.
                        Logger.w("NoticePopup", "The notice's details could not be opened: " + e.getMessage());
                        dismiss();
                    }
                }
            };
        }
        SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                language.getLocalizedStringValue("common_close_button"), close,
                detail == null ? null : language.getLocalizedStringValue("common_show_detail_button"), detail, false);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == NOTICE_DETAIL_REQUEST_CODE) {
            dismiss();
        }
    }
}

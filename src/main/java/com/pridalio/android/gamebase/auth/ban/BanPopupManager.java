/*
 * Shows an alert with localized ban texts and two buttons. The detail button opens the ban detail
 * page and calls back only when that page reports it has closed; the close button calls back at
 * once. detailPage is one instance kept for the manager's life, so the activity result that ends
 * the page has to be passed in through onActivityResult.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

/**
 * Shows a banned user the ban notice. Its detail button opens BanDetailPage, whose closing comes
 * back through onActivityResult; either way the callback is called once, when the user is done.
 */
public class BanPopupManager {
    private final BanDetailPage detailPage = new BanDetailPage();

    public void show(final Activity activity, final BanInfo banInfo, final BanPopupCallback callback) {
        final GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        // The texts come from the Gamebase language that is current when show is called.
        SimpleAlertDialog.show(activity, language.getLocalizedStringValue("ban_title"), language.getLocalizedStringValue("ban_user_message"),
                language.getLocalizedStringValue("common_show_detail_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The callback is held until the detail page reports closed; pressing the
                        // detail button does not call it.
                        detailPage.show(activity, banInfo, new BanDetailPage.OnClosedListener() {
                            @Override
                            public void onClosed() {
                                callback.onClose();
                            }
                        });
                    }
                },
                language.getLocalizedStringValue("common_close_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        callback.onClose();
                    }
                }, false);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are forwarded to the detail page without checking the request code here.
        detailPage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once the user leaves the notice, by either button path.
     */
    public interface BanPopupCallback {
        void onClose();
    }
}

/*
 * Maps a launching status code to the user's next step and hands control back through an
 * ActionCallback. Some codes continue at once or after a toast. Others show a dialog whose button
 * either calls the callback directly or opens a follow-up screen, the store through MarketOpener
 * or the maintenance page, whose later result triggers it. Those screens start for a result, so
 * the host activity must forward onActivityResult here. Each helper reacts only to its own request
 * code, 38291 for the store and 38292 for maintenance, and keeps only its latest pending listener.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtil;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public final class LaunchingStatusPopup {
    /**
     * Continuation invoked when a popup flow finishes, whichever button ends it.
     */
    public interface ActionCallback {
        void onConfirm();
    }

    /**
     * Built along with this object; the MarketOpener constructor reads a localized string from
     * GamebaseSystemInfo, so that language must be ready before this class is instantiated.
     */
    private final MarketOpener marketOpener = new MarketOpener();
    private final MaintenancePage maintenancePage = new MaintenancePage();

    /**
     * Builds the title and body from the status code; the title is fixed before the server message
     * is appended, so only the body carries it. For code 500 with server message "Timeout" and an
     * error label of "Error", the title is "Error : INTERNAL_SERVER_ERROR (500)" and the body is
     * "INTERNAL_SERVER_ERROR (500) : Timeout".
     */
    private void showCommonErrorPopup(Activity activity, LaunchingStatus status, String message, final ActionCallback action) {
        GamebaseLanguage languageInstance = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String buttonName = languageInstance.getLocalizedStringValue("common_ok_button");
        String title = languageInstance.getLocalizedStringValue("common_error_label");
        message = message + " (" + status.getCode() + ")";
        title = title + " : " + message;
        message += StringUtil.isNullOrEmpty(status.getMessage()) ? "" : (" : " + status.getMessage());

        Logger.d("LaunchingStatusPopup", "showCommonErrorPopup(" + message + ")");
        showSimplePopup(activity, title, message, buttonName, new ActionCallback() {
            @Override
            public void onConfirm() {
                action.onConfirm();
            }
        });
    }

    /**
     * The button does not continue by itself: it opens the maintenance page with request code
     * 38292, and callback runs only after MaintenancePage receives that page's result and reports
     * dismissal.
     */
    private void showServiceCheckPopup(final Activity activity, final String message, final LaunchingMaintenanceInfo maintenanceInfo, final ActionCallback callback) {
        GamebaseLanguage languageInstance = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = languageInstance.getLocalizedStringValue("launching_maintenance_title");
        String buttonName = languageInstance.getLocalizedStringValue("common_show_detail_button");

        Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");

        final ActionCallback positiveAction;
        // Make popup action
        positiveAction = new ActionCallback() {
            @Override
            public void onConfirm() {
                maintenancePage.show(activity, message, maintenanceInfo, new MaintenancePage.MaintenanceListener() {
                    @Override
                    public void onDismissed() {
                        callback.onConfirm();
                    }
                }, 38292);
            }
        }; // End positive action

        showSimplePopup(activity, title, message, buttonName, positiveAction);
    }

    /**
     * Closing the dialog only runs the callback; unlike showServiceClosedPopup, it leaves the
     * activity running.
     */
    private void showBlockedUserPopup(Activity activity, String message, final ActionCallback action) {
        GamebaseLanguage languageInstance = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = languageInstance.getLocalizedStringValue("launching_blocked_user_title");
        String buttonName = languageInstance.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + message + ")");
        showSimplePopup(activity, title, message, buttonName, new ActionCallback() {
            @Override
            public void onConfirm() {
                action.onConfirm();
            }
        });
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    void showUpdateRecommendedPopup(final Activity activity, final String message, final String marketUrl, final ActionCallback callback) {
        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");

        // Close listener of market opener(now, update later).
        final MarketOpener.CloseListener closeListener = new UpdateRecommendedPopup(this, activity, message, marketUrl, callback);
        GamebaseLanguage languageInstance = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        final String title = languageInstance.getLocalizedStringValue("launching_update_recommended_title");
        final String updateNowName = languageInstance.getLocalizedStringValue("launching_update_now_label");
        final String updateLaterName = languageInstance.getLocalizedStringValue("launching_update_later_label");
        SimpleAlertDialog.show(activity, title, message, updateNowName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("LaunchingStatusPopup", "Clicked update now button.");
                marketOpener.openMarket(activity, marketUrl, closeListener, 38291);
            }
        }, updateLaterName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("LaunchingStatusPopup", "Clicked update later button.");
                callback.onConfirm();
            }
        }, false);
    }

    /**
     * One-button dialog whose button calls callback; every popup here except the two-button
     * update-recommended dialog goes through it.
     */
    private static void showSimplePopup(Activity activity, String title, String message, String closeButtonName, final ActionCallback callback) {
        SimpleAlertDialog.show(activity, title, message, closeButtonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        }, false);
    }

    /**
     * The callback runs before ActivityCompat.finishAffinity, so it executes while the activity is
     * still alive. Afterwards this activity and the ones below it in the same task are finished.
     */
    private void showServiceClosedPopup(final Activity activity, final String message, final ActionCallback callback) {
        GamebaseLanguage languageInstance = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = languageInstance.getLocalizedStringValue("launching_service_closed_title");
        String buttonName = languageInstance.getLocalizedStringValue("common_close_button");

        Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");
        showSimplePopup(activity, title, message, buttonName, new ActionCallback() {
            @Override
            public void onConfirm() {
                callback.onConfirm();
                ActivityCompat.finishAffinity(activity);
            }
        });
    }

    /**
     * Chooses the title and button text in showUpdateRequiredPopup; REQUIRED_UPDATE keeps the
     * defaults.
     */
    public enum RequiredUpdatePopupType {
        REQUIRED_UPDATE,
        UNREGISTERED_CLIENT_VERSION
    }

    /**
     * Must be called from the host activity's onActivityResult; without it, neither a successfully
     * opened store nor the maintenance page ever calls its callback. Both helpers receive every
     * result and ignore request codes they did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        marketOpener.onActivityResult(requestCode, resultCode, data);
        maintenancePage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The single button offers no way to continue without the store: it opens
     * updateInfo.installUrl with request code 38291. action runs when that result returns, or at
     * once if MarketOpener fails to start the store.
     */
    public void showUpdateRequiredPopup(final Activity activity, final UpdateInfo updateInfo, final RequiredUpdatePopupType popupType, final ActionCallback action) {
        GamebaseLanguage languageInstance = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = languageInstance.getLocalizedStringValue("launching_update_required_title");
        String buttonName = languageInstance.getLocalizedStringValue("launching_update_now_label");

        // popupType must not be null, as equals is called on it.
        if (popupType.equals(RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION)) {
            title = languageInstance.getLocalizedStringValue("launching_unregistered_client_version");
            buttonName = languageInstance.getLocalizedStringValue("launching_goto_store");
        }

        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + updateInfo.toString() + ")");
        showSimplePopup(activity, title, updateInfo.message, buttonName, new ActionCallback() {
            @Override
            public void onConfirm() {
                marketOpener.openMarket(activity, updateInfo.installUrl, new MarketOpener.CloseListener() {
                    @Override
                    public void onClosed() {
                        action.onConfirm();
                    }
                }, 38291);
            }
        });
    }

    /**
     * Codes 200, 203 and 204 continue silently, and 202 and 205 show the server message as a long
     * toast and continue without waiting. 201 offers an optional update and 300 forces one. 301,
     * 302, 303/304 and 500 show the blocked, closed, maintenance and server error dialogs. Any
     * other code continues if GamebaseCore.isSuccessStatusCode accepts it and otherwise gets an
     * error dialog; for a rejected code 999, the title reads "<error label> : Unknown status code
     * (999)".
     */
    public void handleLaunchingStatus(Activity activity, LaunchingInfo launchingInfo, final ActionCallback action) {
        LaunchingStatus status = launchingInfo.getStatus();
        switch (status.getCode()) {
            case 200:
            case 203:
            case 204:
                action.onConfirm();
                break;
            case 201:
                showUpdateRecommendedPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        action.onConfirm();
                    }
                });
                break;
            case 202:
            case 205:
                SimpleToast.showToast(activity, status.getMessage(), Toast.LENGTH_LONG);
                action.onConfirm();
                break;
            case 300:
                // The required-update dialog takes its text and store link from this UpdateInfo,
                // built from the status message and the app's market URL.
                final UpdateInfo updateInfo = UpdateInfo.from(status.getMessage(), launchingInfo.getMarketUrl());
                showUpdateRequiredPopup(activity, updateInfo, RequiredUpdatePopupType.REQUIRED_UPDATE, new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        action.onConfirm();
                    }
                });
                break;
            case 301:
                showBlockedUserPopup(activity, status.getMessage(), new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        action.onConfirm();
                    }
                });
                break;
            case 302:
                showServiceClosedPopup(activity, status.getMessage(), new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        action.onConfirm();
                    }
                });
                break;
            case 303:
            case 304:
                // 303 and 304 share one path and the same maintenance info from launchingInfo.
                showServiceCheckPopup(activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        action.onConfirm();
                    }
                });
                break;
            case 500:
                showCommonErrorPopup(activity, status, "INTERNAL_SERVER_ERROR", new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        action.onConfirm();
                    }
                });
                break;
            default:
                if (GamebaseCore.isSuccessStatusCode(status.getCode())) {
                    action.onConfirm();
                } else {
                    showCommonErrorPopup(activity, status, "Unknown status code", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                            action.onConfirm();
                        }
                    });
                }
                break;
        }
    }
}

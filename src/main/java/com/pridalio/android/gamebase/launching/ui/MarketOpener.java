/*
 * Opens a store URI in another activity and calls a one-shot CloseListener when that activity
 * returns a result or when starting it fails. openMarket records the listener and request code
 * before starting. The owner must forward onActivityResult, which acts only on the recorded code.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * A class that open android's market.
 */
final class MarketOpener {
    public interface CloseListener {
        void onClosed();
    }

    private CloseListener listener;
    private int requestCode;
    private String notFoundMessage;

    /**
     * The not-found text is read once here and stays fixed for the life of this object.
     */
    public MarketOpener() {
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        notFoundMessage = language.getLocalizedStringValue("android_launching_market_app_not_exist_message");
    }

    /**
     * Clears the listener after calling it, so a second matching result or failure does nothing.
     */
    private void notifyClosed() {
        Logger.d("MarketOpener", "Closed");
        CloseListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onClosed();
            listener = null;
        }
    }

    /**
     * Any result code counts as closed; only the request code is compared.
     */
    public void onActivityResult(int resultRequestCode, int resultCode, Intent data) {
        if (resultRequestCode == requestCode) {
            Logger.d("MarketOpener", "onActivityResult(RequestCode: " + resultRequestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            notifyClosed();
        }
    }

    public void showNotInstalledMessage(Activity activity) {
        Gamebase.Util.showToast(activity.getApplicationContext(), notFoundMessage, Toast.LENGTH_LONG);
    }

    /**
     * A new call replaces any pending listener without calling it. If no activity can handle the
     * URI, a toast is shown before the listener runs. Any other exception runs the listener
     * without a toast, so in both cases the caller continues at once.
     */
    void openMarket(Activity activity, String marketUri, CloseListener listener, int requestCode) {
        Logger.d("MarketOpener", "openMarket(" + marketUri + ")");
        this.listener = listener;
        this.requestCode = requestCode;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUri));
            activity.startActivityForResult(intent, this.requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + marketUri + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");
            showNotInstalledMessage(activity);
            notifyClosed();
        } catch (Exception e) {
            Logger.w("MarketOpener", "openMarket(" + marketUri + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            notifyClosed();
        }
    }
}

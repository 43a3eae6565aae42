package com.pridalio.android.gamebase.ui;

/**
 * Which SDK popups may show. A popup shows only when enablePopup and its own flag are both true.
 */
public class UIPopupConfiguration {
    public boolean enablePopup = false;
    public boolean enableBanPopup = true;
    public boolean enableLaunchingStatusPopup = true;
}

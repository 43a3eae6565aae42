package com.pridalio.android.gamebase.launching.impl;

/**
 * The values LaunchingClient sends with each launching request.
 */
public interface LaunchingAdapter {
    String getAccessToken();

    String getUserId();

    long getLastCheckedNoticeTime();

    long getAutoLoginTimestamp();

    String getCheckDate();
}

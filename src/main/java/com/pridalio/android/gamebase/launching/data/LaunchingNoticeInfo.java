/*
 * Holds a launch notice's title, message and optional url. NoticePopup offers a details button
 * only when the url is not empty.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A notice to show at launch.
 */
public class LaunchingNoticeInfo extends ValueObject {
    String title;
    String message;
    String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}

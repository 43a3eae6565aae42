package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A maintenance: its page (pageTypeCode URL, URL_PARAM, DEFAULT...), message and period, given as
 * server dates with their timezone and as local epoch milliseconds.
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    String url;
    String pageTypeCode;
    String message;
    String beginDate;
    String endDate;
    String timezone;
    long localBeginDate;
    long localEndDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getLocalBeginDate() {
        return localBeginDate;
    }

    public long getLocalEndDate() {
        return localEndDate;
    }
}

package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and how long a user is banned. A ban error (code 7) carries it as JSON in the extra
 * "banInfo". banType is TEMPORARY or PERMANENT; the dates are epoch milliseconds.
 */
public final class BanInfo extends ValueObject {
    private static final String ERROR_EXTRAS_KEY = "banInfo";

    public String userId;
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    /**
     * Null when the exception carries no readable ban info.
     */
    public static BanInfo from(final GamebaseException exception) {
        try {
            return ValueObject.fromJson(exception.getExtraString(ERROR_EXTRAS_KEY), BanInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}

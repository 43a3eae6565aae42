/*
 * Recovers account-transfer failure details carried by a GamebaseException. from reads the JSON
 * extra stored under a fixed key and parses it into the public fields.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

public final class TransferAccountFailInfo extends ValueObject {
    private static final String ERROR_EXTRAS_KEY = "failTransferAccount";

    public String appId;
    public long blockEndDate;
    public int failCount;
    public long regDate;
    public String id;
    public String status;

    private TransferAccountFailInfo() {
    }

    private static String getExtrasKey() {
        return ERROR_EXTRAS_KEY;
    }

    public static TransferAccountFailInfo from(GamebaseException exception) {
        try {
            String json = exception.getExtraString(getExtrasKey());
            return ValueObject.fromJson(json, TransferAccountFailInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}

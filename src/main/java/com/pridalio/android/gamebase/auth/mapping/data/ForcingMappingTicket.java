/*
 * Recovers a forcing-mapping ticket carried by a GamebaseException. from reads the JSON string
 * stored in the exception's extras under a fixed key and parses it into the public fields.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

public final class ForcingMappingTicket extends ValueObject {
    private static final String ERROR_EXTRAS_KEY = "forcingMappingTicket";

    public String forcingMappingKey;
    public String idPCode;
    public String mappedUserId;
    public long expirationDate;

    private ForcingMappingTicket() {
    }

    private static String getExtrasKey() {
        return ERROR_EXTRAS_KEY;
    }

    public static ForcingMappingTicket from(GamebaseException exception) {
        try {
            String json = exception.getExtraString(ForcingMappingTicket.getExtrasKey());
            return ValueObject.fromJson(json, ForcingMappingTicket.class);
        } catch (Exception e) {
            return null;
        }
    }
}

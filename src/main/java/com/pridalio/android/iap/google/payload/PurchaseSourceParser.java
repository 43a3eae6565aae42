package com.pridalio.android.iap.google.payload;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

/**
 * Reads a purchase's developer payload as a reserved payload, else as an unreserved one.
 */
public class PurchaseSourceParser {

    /**
     * Returns null when the purchase has no payload or it is neither kind.
     */
    public static PurchasePayload parse(Purchase purchase) {
        final String payload = purchase.getDeveloperPayload();
        if (TextUtil.isEmpty(payload)) {
            return null;
        }
        try {
            return new ReservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException ignored) {
            // Not a reserved payload.
        }
        try {
            return new UnreservedPurchasePayload(payload);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}

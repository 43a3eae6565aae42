package com.pridalio.android.iap.google.legacy;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.google.payload.PurchasePayload;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the developer payload of the older SDK ({"userSession": {"userId": ...}}), always a
 * consumable purchase. Its price comes from the payload, or else from the caller.
 */
public class LegacyPurchaseSource {
    private static final String PRICE_AMOUNT_MICROS = "priceAmountMicros";
    private static final String PRICE_CURRENCY_CODE = "priceCurrencyCode";

    /**
     * Null unless the payload is a legacy one that carries its own price.
     */
    public static PurchasePayload fromPurchase(Purchase purchase) {
        try {
            final JSONObject inapp = decode(purchase.getDeveloperPayload());
            return inapp == null ? null
                    : new ConsumablePayload(inapp, inapp.getLong(PRICE_AMOUNT_MICROS), inapp.getString(PRICE_CURRENCY_CODE));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null unless the payload is a legacy one.
     */
    public static PurchasePayload fromPurchase(Purchase purchase, long priceAmountMicros, String priceCurrencyCode) {
        try {
            final String payload = purchase.getDeveloperPayload();
            return TextUtil.isEmpty(payload) ? null : new ConsumablePayload(payload, priceAmountMicros, priceCurrencyCode);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject decode(String payload) throws JSONException {
        return TextUtil.isEmpty(payload) ? null : new JSONObject(new String(Base64.decode(payload, Base64.NO_WRAP)));
    }
}

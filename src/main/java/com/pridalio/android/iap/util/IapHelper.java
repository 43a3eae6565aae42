/*
 * Static helpers for purchases: a country code with fallbacks, product-type tests by exact name,
 * and a conversion of micro-units to a float price.
 */
package com.pridalio.android.iap.util;

import android.content.Context;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;

public class IapHelper {

    /**
     * The SIM's country, else the locale's, else "ZZ".
     */
    public static String getCountryCode(Context context) {
        String country = TelephonyInfo.getSimCountryIso(context);
        // When the SIM gives no country, the locale's country is tried. If that is also empty,
        // "ZZ" is returned, so the result always passes TextUtil.isEmpty.
        if (TextUtil.isEmpty(country)) {
            country = LocaleUtil.getCountry();
        }
        return TextUtil.isEmpty(country) ? "ZZ" : country;
    }

    public static boolean isConsumable(IapProduct product) {
        // The constant comes first, so a null type gives false. The match is case-sensitive.
        return "CONSUMABLE".equals(product.getProductType());
    }

    public static boolean isAutoRenewable(IapProduct product) {
        return "AUTO_RENEWABLE".equals(product.getProductType());
    }

    public static boolean isConsumableAutoRenewable(IapProduct product) {
        // Names are matched whole, so a CONSUMABLE_AUTO_RENEWABLE product is neither consumable
        // nor auto-renewable by the two tests above.
        return "CONSUMABLE_AUTO_RENEWABLE".equals(product.getProductType());
    }

    /**
     * Micros are millionths of the currency unit: 1990000 is 1.99.
     */
    public static float priceFloatValueOfMicros(long micros) {
        // This is float division. A float keeps about seven significant digits, so a large micro
        // amount such as 123456789000 loses its last cents.
        return micros / 1000000f;
    }
}

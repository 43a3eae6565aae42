package com.pridalio.android.iap;

import com.pridalio.android.iap.google.GoogleIapService;

/**
 * Chooses the service by the configuration's store code. Only Google Play ("GG") has one here.
 */
public class IapServices {

    public static IapService newService(IapConfiguration configuration) {
        if ("GG".equalsIgnoreCase(configuration.getStoreCode())) {
            return GoogleIapService.newService(configuration);
        }
        throw new IllegalArgumentException("Store code(" + configuration.getStoreCode() + ") is not supported.");
    }
}

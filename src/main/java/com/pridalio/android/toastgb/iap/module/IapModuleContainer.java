package com.pridalio.android.toastgb.iap.module;

import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.iap.toastgb.ToastIapModule;

/**
 * One module per configured store code, found by store code in any letter case. The modules are
 * created here but not initialized.
 */
public class IapModuleContainer {
    private final Map<String, IapModule> modules = new LinkedHashMap<>();

    private IapModuleContainer() {
    }

    public static IapModuleContainer create(ToastGbIapConfiguration configuration) {
        IapModuleContainer container = new IapModuleContainer();
        for (String storeCode : configuration.getStoreCodes()) {
            container.modules.put(storeCode.toUpperCase(Locale.ROOT), new ToastIapModule(configuration.getContext(),
                    configuration.getAppKey(), storeCode, configuration.getServiceZone()));
        }
        return container;
    }

    /**
     * Throws IllegalArgumentException when the store code was not configured.
     */
    public IapModule get(String storeCode) {
        IapModule module = storeCode == null ? null : modules.get(storeCode.toUpperCase(Locale.ROOT));
        if (module == null) {
            throw new IllegalArgumentException("Store code(" + storeCode + ") is not configured.");
        }
        return module;
    }

    public Collection<IapModule> getAll() {
        return modules.values();
    }
}

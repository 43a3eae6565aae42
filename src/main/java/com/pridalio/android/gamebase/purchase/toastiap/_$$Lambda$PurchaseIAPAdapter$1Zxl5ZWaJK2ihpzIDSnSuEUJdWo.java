/*
 * Runnable that captures a ToastGbIapConfiguration.Builder and a GamebaseToastIapConfiguration at
 * construction and, when run, passes both unchanged to the static
 * PurchaseIAPAdapter._lambda$1Zxl5ZWaJK2ihpzIDSnSuEUJdWo. It keeps no other state, so each run
 * repeats the same call with the same two objects.
 */
package com.pridalio.android.gamebase.purchase.toastiap;

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.toastgb.iap.ToastGbIapConfiguration;

public final class _$$Lambda$PurchaseIAPAdapter$1Zxl5ZWaJK2ihpzIDSnSuEUJdWo implements Runnable {
    private final ToastGbIapConfiguration.Builder f$0;
    private final GamebaseToastIapConfiguration f$1;

    public _$$Lambda$PurchaseIAPAdapter$1Zxl5ZWaJK2ihpzIDSnSuEUJdWo(ToastGbIapConfiguration.Builder builder, GamebaseToastIapConfiguration gamebaseToastIapConfiguration) {
        this.f$0 = builder;
        this.f$1 = gamebaseToastIapConfiguration;
    }

    @Override
    public final void run() {
        PurchaseIAPAdapter._lambda$1Zxl5ZWaJK2ihpzIDSnSuEUJdWo(this.f$0, this.f$1);
    }
}

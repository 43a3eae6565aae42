// Stand-in for the billing library's build settings (the library is not obtainable here; see
// com.android.billingclient.api.BillingStandIn): the version of this stand-in.
package com.android.billingclient;

public final class BuildConfig {
    public static final int VERSION_CODE = 1;

    private BuildConfig() {
    }
}

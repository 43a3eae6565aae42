/*
 * Runs one purchase launch in a fixed order. It checks the user id, loads the cached product and
 * checks that it is activated and of a supported type. It then confirms the product exists under
 * its billing type, fetches its SkuDetails, reserves a purchase with the device's country code and
 * starts the billing flow. Any step that throws stops the sequence, so no reservation is made for
 * a product that fails a check. The activity is used both for the country code and for launching
 * the flow.
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.util.IapHelper;

import java.util.Map;

/**
 * The task to launch the purchase flow.
 */
class LaunchPurchaseFlowTask extends GoogleIapPurchaseTask {

    private static final String TAG = "LaunchPurchaseFlowTask";

    private final Activity activity;
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    LaunchPurchaseFlowTask(final GoogleIapClient service, final Activity activity,
                           final IapAccount account, final String productId,
                           @Nullable final String developerPayload, @Nullable Map<String, String> extras) {
        super(service, "LAUNCH_PURCHASE", account);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Same as the first constructor, but takes the logger as its second argument and passes it to
     * the base in place of the default one.
     */
    LaunchPurchaseFlowTask(final GoogleIapClient service, final AbstractIapLogger logger,
                           final Activity activity, final IapAccount account,
                           final String productId, @Nullable final String developerPayload,
                           @Nullable Map<String, String> extras) {
        super(service, "LAUNCH_PURCHASE", account, logger);
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    /**
     * Delegates to execute and returns its null result.
     */
    @Override
    public Object call() throws IapException {
        return execute();
    }

    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the purchase flow launching task.\n"
                + "productId: " + productId + "\n"
                + "developerPayload: " + developerPayload);

        checkUserId();

        IapProduct product = queryCachedProduct(productId);
        checkProduct(product);
        checkProductType(product);

        SkuDetails skuDetails = queryProductDetails(product);
        // Read from the activity's application context, not from the activity itself.
        String countryCode = IapHelper.getCountryCode(activity.getApplicationContext());
        IapReservation reservation = reserveProduct(product, skuDetails, countryCode, developerPayload, extras);

        launchPurchaseFlow(activity, skuDetails, reservation);
        IapLog.i(TAG, "Purchase flow launching was successful.");

        return null;
    }

    void checkProductType(IapProduct product) throws IapException {
        // The returned SkuDetails is discarded; the lookup only checks that the product is known
        // under the matching billing type. Consumables are looked up as INAPP and a failure is
        // ignored, though queryProductInfo has already logged and reported it. Auto-renewable
        // types use SUBS, and a failure aborts the launch. Other types skip the lookup.
        if (IapHelper.isConsumable(product)) {
            try {
                queryProductInfo(BillingClient.SkuType.INAPP, product.getProductId());
            } catch (IapException e) {
                // Skip exception on consumable product type
            }
        } else if (IapHelper.isAutoRenewable(product) || IapHelper.isConsumableAutoRenewable(product)) {
            queryProductInfo(BillingClient.SkuType.SUBS, product.getProductId());
        }
    }
}

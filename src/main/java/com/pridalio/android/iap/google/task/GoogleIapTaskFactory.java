/*
 * Builds the Google billing tasks, each bound to the one GoogleIapClient given to create and to
 * the account passed in each call. Each method returns a new task object, so tasks are not shared
 * between calls. Callers get tasks typed by their result, such as Void for login and launch, or a
 * pair of product details and products for the catalogue query.
 */
package com.pridalio.android.iap.google.task;

import android.app.Activity;
import android.util.Pair;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;

import java.util.List;

public class GoogleIapTaskFactory {

    private final GoogleIapClient service;

    /**
     * Private, so instances come only from create.
     */
    private GoogleIapTaskFactory(GoogleIapClient service) {
        this.service = service;
    }

    public static GoogleIapTaskFactory create(GoogleIapClient service) {
        return new GoogleIapTaskFactory(service);
    }

    /**
     * Unpacks the product id, developer payload and extras from the params; the task keeps the
     * activity for the launch and for reading the country code.
     */
    public IapTask<Void> launchPurchaseFlow(Activity activity, IapAccount account, IapPurchaseFlowParams params) {
        return new LaunchPurchaseFlowTask(service,
                activity, account,
                params.getProductId(), params.getDeveloperPayload(), params.getExtras());
    }

    public IapTask<Void> login(IapAccount account) {
        return new LoginTask(service, account);
    }

    public IapTask<Void> setup(IapAccount account, IapService.SetupFinishedListener listener) {
        return new SetupTask(service, account, listener);
    }

    /**
     * queryResult and updatedPurchases are handed unchanged to UpdatePurchasesTask.
     */
    public IapTask<List<IapPurchaseResult>> reprocessPurchases(IapAccount account,
                                                               IapResult queryResult,
                                                               List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        return new UpdatePurchasesTask(service, account, queryResult, updatedPurchases);
    }

    public IapTask<List<IapSubscriptionStatus>> querySubscriptionsStatus(IapAccount account,
                                                                         boolean includeExpiredSubscriptions) {
        return new QuerySubscriptionsStatusTask(service, account, includeExpiredSubscriptions);
    }

    public IapTask<Pair<List<IapProductDetails>, List<IapProduct>>> queryProductDetails(IapAccount account) {
        return new QueryProductDetailsTask(service, account);
    }

    public IapTask<List<IapPurchase>> queryConsumablePurchases(IapAccount account) {
        return new QueryConsumablePurchasesTask(service, account);
    }

    public IapTask<List<IapPurchase>> queryActivatedPurchases(IapAccount account) {
        return new QueryActivatedPurchasesTask(service, account);
    }
}

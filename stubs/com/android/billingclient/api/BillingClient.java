// Stand-in for the store's billing library (com.android.billingclient.api), which is not served
// here: only the members this SDK calls. It is not the store. It connects at once, answers queries
// from what BillingStandIn holds, and answers every purchase flow unpaid (USER_CANCELED) unless a
// test's own call, BillingStandIn.payNextFlow, gave the next flow a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library uses it to bind to the store's billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult answer(int code) {
        return connected ? result(code, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    /**
     * Calls back at once on the caller's thread, whereas the library connects asynchronously and
     * reports setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(answer(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Reports to the purchases listener before returning and shows no purchase screen, whereas the
     * library opens the store's purchase UI and reports the outcome later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = connected ? BillingStandIn.takeFlowPurchase(params) : null;
        if (purchase != null) {
            listener.onPurchasesUpdated(answer(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(connected ? result(BillingResponseCode.USER_CANCELED, "Not paid.")
                    : answer(BillingResponseCode.OK), null);
        }
        return answer(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(answer(BillingResponseCode.OK),
                connected ? BillingStandIn.skuDetails(params.getType(), params.getSkusList()) : null);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(answer(BillingResponseCode.OK),
                connected ? BillingStandIn.purchases(skuType) : null);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(
                answer(connected ? BillingStandIn.acknowledge(params.getPurchaseToken()) : BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(
                answer(connected ? BillingStandIn.consume(params.getPurchaseToken()) : BillingResponseCode.OK),
                params.getPurchaseToken());
    }
}

package app.iap.toastgb.adapter.base;

import com.pridalio.android.toastgb.iap.ToastGbIapResult;

import java.util.List;

/**
 * Receives the subscriptions status; the list is null on failure.
 */
public interface SubscriptionsStatusListener {
    void onSubscriptionsStatusResponse(String storeCode, ToastGbIapResult result, List<SubscriptionStatus> statusList);
}

package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;

import java.util.List;

/**
 * One store's client: its billing connection and the IAP server operations. The server
 * operations block, so they must not run on the UI thread.
 */
public interface IapClient {

    interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }

    void startSetup(SetupFinishedListener listener);

    void dispose();

    String[] getSupportedProductTypes();

    boolean isSupportedProductType(String productType);

    Context getContext();

    String getAppKey();

    String getStoreCode();

    ServiceZone getServiceZone();

    List<IapProduct> queryProducts(QueryProductDetailsParams params) throws IapException;

    /**
     * Answers from the product list of the last query, and queries again when the product is not
     * in it.
     */
    IapProduct queryCachedProduct(QueryProductDetailsParams params, String productId) throws IapException;

    List<IapPurchase> queryConsumablePurchases(QueryConsumablePurchasesParams params) throws IapException;

    List<IapPurchase> queryActivatedPurchases(QueryActivatedPurchasesParams params) throws IapException;

    List<IapSubscriptionStatus> querySubscriptionsStatus(QuerySubscriptionsStatusParams params) throws IapException;

    void changePurchaseStatus(ChangeStatusParams params) throws IapException;

    IapReservation reservePurchase(ReservationParams params) throws IapException;

    IapPurchase verifyPurchase(ReservedVerificationParams params) throws IapException;

    IapPurchase verifyPurchase(UnreservedVerificationParams params) throws IapException;
}

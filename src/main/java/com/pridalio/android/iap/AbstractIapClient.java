/*
 * Carries out IapClient's server operations by passing each params object to a MobillClient and
 * converting the replies into Iap types. Store setup and product-type support are left to
 * subclasses. Purchases that fail JSON parsing become invalid-data IapExceptions. The last
 * queryProducts list is cached under the instance lock, so queryCachedProduct can often answer
 * without a server call.
 */
package com.pridalio.android.iap;

import android.content.Context;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.mobill.MobillSubscriptionStatus;
import com.pridalio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.pridalio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.pridalio.android.iap.mobill.QueryProductDetailsParams;
import com.pridalio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.mobill.UnreservedVerificationParams;
import com.pridalio.android.iap.util.IapHelper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The IAP server operations over a MobillClient. A server failure becomes an IapException with
 * the server's code and message and the MobillException as its cause.
 */
public abstract class AbstractIapClient implements IapClient {
    private final Context context;
    private final MobillClient mobillClient;

    /**
     * Null until the first successful queryProducts. Each later query replaces the whole list, so
     * a product missing from the newest list is no longer found here.
     */
    private List<IapProduct> cachedProducts;

    protected AbstractIapClient(Context context, MobillClient mobillClient) {
        this.context = context;
        this.mobillClient = mobillClient;
    }

    private static IapException toIapException(MobillException e) {
        MobillResult result = e.getResult();
        return new IapException(new IapResult(result.getCode(), result.getMessage(), e));
    }

    /**
     * The first purchase that fails to convert throws, and the partial list is dropped. An empty
     * input gives an empty list.
     */
    private static List<IapPurchase> toPurchases(List<MobillPurchase> purchases) throws IapException {
        List<IapPurchase> result = new ArrayList<>();
        for (MobillPurchase purchase : purchases) {
            result.add(toPurchase(purchase));
        }
        return result;
    }

    private static IapPurchase toPurchase(MobillPurchase purchase) throws IapException {
        try {
            return new IapPurchase(purchase);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppKey() {
        return mobillClient.getAppKey();
    }

    @Override
    public String getStoreCode() {
        return mobillClient.getStoreCode();
    }

    @Override
    public ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    /**
     * Looked up from the context through IapHelper on every call, not stored.
     */
    protected String getCountryCode() {
        return IapHelper.getCountryCode(context);
    }

    @Override
    public List<IapProduct> queryProducts(QueryProductDetailsParams params) throws IapException {
        try {
            // The new list is built in full before the cache is touched. A MobillException
            // part-way through therefore leaves the previous cache in place.
            List<IapProduct> products = new ArrayList<>();
            for (MobillProductDetails details : mobillClient.queryProductDetails(params)) {
                products.add(new IapProduct(details));
            }
            // Only the reference swap is locked, matching the read in queryCachedProduct. The same
            // list object is both cached and returned.
            synchronized (this) {
                cachedProducts = products;
            }
            return products;
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    private static IapProduct findProduct(List<IapProduct> products, String productId) {
        if (products != null) {
            for (IapProduct product : products) {
                // Linear search in which the first product whose ID equals productId wins. A null
                // list counts as empty.
                if (product.getProductId().equals(productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    @Override
    public IapProduct queryCachedProduct(QueryProductDetailsParams params, String productId) throws IapException {
        IapProduct product;
        // The lock covers only this lookup. The fallback query below runs outside it, so callers
        // running at the same time may each query the server.
        synchronized (this) {
            product = findProduct(cachedProducts, productId);
        }
        if (product == null) {
            // A cache miss runs a full queryProducts, which also refreshes the cache. For example,
            // "gem_100" missing from the cached list but present on the server is found here and
            // cached for the next call.
            product = findProduct(queryProducts(params), productId);
        }
        if (product == null) {
            // Reached only when the fresh list also lacks the product. Server errors during the
            // refresh propagate as their own IapException instead.
            throw IapExceptions.newProductNotRegistered(productId);
        }
        return product;
    }

    @Override
    public List<IapPurchase> queryConsumablePurchases(QueryConsumablePurchasesParams params) throws IapException {
        try {
            return toPurchases(mobillClient.queryConsumablePurchases(params));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<IapPurchase> queryActivatedPurchases(QueryActivatedPurchasesParams params) throws IapException {
        try {
            return toPurchases(mobillClient.queryActivatedPurchases(params));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public List<IapSubscriptionStatus> querySubscriptionsStatus(QuerySubscriptionsStatusParams params) throws IapException {
        try {
            List<IapSubscriptionStatus> statusList = new ArrayList<>();
            for (MobillSubscriptionStatus status : mobillClient.querySubscriptionsStatus(params)) {
                // Each status is converted by IapSubscriptionStatusFactory; an empty server list
                // gives an empty result.
                statusList.add(IapSubscriptionStatusFactory.newSubscriptionStatus(status));
            }
            return statusList;
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public void changePurchaseStatus(ChangeStatusParams params) throws IapException {
        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public IapReservation reservePurchase(ReservationParams params) throws IapException {
        try {
            // The reservation takes its product type from the request params, not from the
            // server's reply.
            return new IapReservation(mobillClient.reservePurchase(params), params.getProductType());
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public IapPurchase verifyPurchase(ReservedVerificationParams params) throws IapException {
        try {
            // Reserved and unreserved verification share toPurchase, so both report a malformed
            // purchase as invalid data.
            return toPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }

    @Override
    public IapPurchase verifyPurchase(UnreservedVerificationParams params) throws IapException {
        try {
            return toPurchase(mobillClient.verifyUnreservedPurchase(params));
        } catch (MobillException e) {
            throw toIapException(e);
        }
    }
}

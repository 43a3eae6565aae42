/*
 * Loads the configured product list, fetches store SKU details under every supported product type,
 * and splits the products into those with usable details and invalid ones. A product is valid only
 * when the store returned details for its id, its type is supported, and it is activated. Both
 * lists are reported as one success and returned as a Pair.
 */
package com.pridalio.android.iap.google.task;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.details.ProductUtil;
import com.pridalio.android.iap.google.report.AbstractIapLogger;
import com.pridalio.android.iap.google.report.IapLogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryProductDetailsTask extends GoogleIapTask {
    // Constants

    private static final String TAG2 = "QueryProductsDetailsTask";

    // Constructor

    QueryProductDetailsTask(@NonNull GoogleIapClient client, @Nullable IapAccount account) {
        super(client, "QUERY_PRODUCTS", account);
    }

    QueryProductDetailsTask(@NonNull GoogleIapClient client, @Nullable IapAccount account, @Nullable AbstractIapLogger logger) {
        super(client, "QUERY_PRODUCTS", account, logger);
    }

    // Callable

    @Override
    public Object call() throws IapException {
        return execute();
    }

    // The implementation of the helper method.

    private void reportProductDetails(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProductList) {
        // Reports success even when every product ended up invalid; the count in the message
        // covers the valid products only.
        IapLog.d(TAG2, "Product details query was successful.\nproductDetailsList: " + productDetailsList + "\ninvalidProductList: " + invalidProductList);

        final IapLogData logData = IapLogData.builder().setProductDetails(productDetailsList).setProducts(invalidProductList).build();
        reportSuccess("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", logData);
    }

    // The implementation of the product details query operation.

    /**
     * Executes the query for the details of all products.
     *
     * <p>
     * The products are split into valid products with their details and invalid products,
     * and returned as a {@link Pair}.
     *
     * @return A {@link Pair}; first is a list of product details and second is the invalid products list
     * @throws IapException Thrown when the operation for product details fails
     */
    @WorkerThread
    public Pair<List<IapProductDetails>, List<IapProduct>> execute() throws IapException {
        IapLog.d(TAG2, "Execute the products details query task.");

        final List<IapProduct> productList = queryProductList();

        // Details from every billing type are merged into one map keyed by SKU, so when two types
        // return the same SKU, the later type's entry replaces the earlier one.
        final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
        for (String type : getSupportedProductTypes()) {
            final String billingType = ProductUtil.toBillingType(type);

            // Every product id is sent under each supported type, whatever the product's own type
            // is.
            final List<String> productIdList = new ArrayList<>();
            for (IapProduct product : productList) {
                productIdList.add(product.getProductId());
            }

            final List<SkuDetails> skuDetailsList = queryProductDetailsList(billingType, productIdList);
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }

        final List<IapProductDetails> productDetailsList = new ArrayList<>();
        final List<IapProduct> invalidProductList = new ArrayList<>();

        for (IapProduct product : productList) {
            final SkuDetails skuDetails = skuDetailsMap.get(product.getProductId());
            // Example: an activated product of a supported type whose id is missing from the map
            // is invalid, and so is one that has details but isActivated() false.
            if (skuDetails == null || !isProductTypeSupported(product.getProductType()) || !product.isActivated()) {
                invalidProductList.add(product);
            } else {
                productDetailsList.add(toProductDetails(product, skuDetails));
            }
        }

        reportProductDetails(productDetailsList, invalidProductList);

        // Both lists keep the order of productList.
        return new Pair<>(productDetailsList, invalidProductList);
    }
}

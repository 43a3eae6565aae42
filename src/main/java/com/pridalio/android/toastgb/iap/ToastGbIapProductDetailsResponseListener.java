/*
 * Receives a store's product-details answer, with found products and the products returned as
 * invalid in separate lists.
 */
package com.pridalio.android.toastgb.iap;

import java.util.List;

public interface ToastGbIapProductDetailsResponseListener {
    void onProductDetailsResponse(String storeCode, ToastGbIapResult result,
                                  List<ToastGbIapProduct> productDetails, List<ToastGbIapProduct> invalidProducts);
}

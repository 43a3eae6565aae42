/*
 * Maps the library's own product kinds onto Play Billing SKU types, and copies Play Billing SKU
 * and purchase data into the library's types. Each static helper stands alone and keeps no state.
 */
package com.pridalio.android.iap.google.details;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.util.IapHelper;
import com.pridalio.android.util.TextUtil;

public class ProductUtil {

    /**
     * Groups the five product kinds into two SKU types: for example "NON_RENEWABLE" yields INAPP
     * and "CONSUMABLE_AUTO_RENEWABLE" yields SUBS. Matching is case-sensitive, so any other string
     * throws, and a null argument fails in the switch with a NullPointerException.
     */
    public static String toBillingType(String productType) {
        switch (productType) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return BillingClient.SkuType.INAPP;
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return BillingClient.SkuType.SUBS;
            default:
                throw new IllegalArgumentException(
                        "Unsupported product type(" + productType + ").");
        }
    }

    /**
     * Seeds the builder with the product and copies each SKU field into it. The micros amount is
     * set twice: once converted to a float price by the helper and once unchanged.
     */
    public static IapProductDetails toProductDetails(
            IapProduct product,
            SkuDetails skuDetails
    ) {
        return new IapProductDetails.Builder(product)
                .setProductId(skuDetails.getSku())
                .setProductTitle(skuDetails.getTitle())
                .setProductDescription(skuDetails.getDescription())
                .setPrice(IapHelper.priceFloatValueOfMicros(skuDetails.getPriceAmountMicros()))
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setLocalizedPrice(skuDetails.getPrice())
                .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                .build();
    }

    public static boolean isOrderIdEmpty(Purchase purchase) {
        return TextUtil.isEmpty(purchase.getOrderId());
    }

    /**
     * Any other purchase state, such as pending, returns false.
     */
    public static boolean isPurchased(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Compares without regard to case, so "promo" and "PROMO" both match, and a null purchase type
     * returns false.
     */
    public static boolean isPromoPurchase(IapPurchase purchase) {
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

}

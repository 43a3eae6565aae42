/*
 * Holds one product the IAP server has registered, as immutable fields read through getters. The
 * public constructor copies the server's product details and leaves the description null, while
 * the protected one lets IapProductDetails pass in the store's localized title and description.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.mobill.MobillProductDetails;

/**
 * A product as the IAP server registers it for the app. The server gives no description.
 */
public class IapProduct {
    private final String productId;
    private final String productSequence;
    private final String productType;
    private final String productTitle;
    private final String productDescription;
    private final boolean activated;

    protected IapProduct(String productId, String productSequence, String productType,
                         String productTitle, String productDescription, boolean activated) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    /**
     * The description is passed as null, so getProductDescription returns null for any product
     * built this way.
     */
    public IapProduct(MobillProductDetails details) {
        this(details.getId(), details.getSequence(), details.getType(), details.getTitle(), null,
                details.isActivated());
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSequence() {
        return productSequence;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public String toString() {
        // Example: id "gem100", type "CONSUMABLE", sequence "7" and activated prints
        // IapProduct(gem100, CONSUMABLE, seq 7, activated); an inactive product ends with ")"
        // alone.
        return "IapProduct(" + productId + ", " + productType + ", seq " + productSequence
                + (activated ? ", activated)" : ")");
    }
}

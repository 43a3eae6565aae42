package com.pridalio.android.iap;

import com.pridalio.android.iap.mobill.MobillReservation;

/**
 * A purchase the IAP server reserved before the store's purchase flow. The server's answer has no
 * product type, so the reserved type is kept beside it.
 */
public class IapReservation {
    private final MobillReservation reservation;
    private final String productType;

    public IapReservation(MobillReservation reservation, String productType) {
        this.reservation = reservation;
        this.productType = productType;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductId() {
        return reservation.getProductId();
    }

    public String getPaymentSeq() {
        return reservation.getPaymentSequence();
    }

    public String toJsonPrettyString() {
        return reservation.toJsonString(2);
    }

    @Override
    public String toString() {
        return "IapReservation(" + productType + "): " + reservation.toJsonString(0);
    }
}

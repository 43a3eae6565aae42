/*
 * Converts a MobillSubscriptionStatus into an IapSubscriptionStatus. newSubscriptionStatus first
 * checks the required strings itself and throws a predefined IapExceptions value for the first one
 * missing. It then copies every field into the Builder, with statusCodeOf turning the status name
 * into a StatusCode value while the raw name is kept as the status description.
 */
package com.pridalio.android.iap;

import com.pridalio.android.iap.mobill.MobillSubscriptionStatus;
import com.pridalio.android.util.TextUtil;

import org.json.JSONException;

public class IapSubscriptionStatusFactory {
    /**
     * The checks run in a fixed order and stop at the first failure: an object missing both
     * product ID and user ID, for example, throws NULL_PRODUCT_ID. Store code, payment sequence,
     * product ID, product sequence, product type and user ID are rejected when empty as well as
     * null. Currency code and access token are rejected only when null, so an empty string for
     * either passes on to the Builder.
     */
    public static IapSubscriptionStatus newSubscriptionStatus(MobillSubscriptionStatus status)
            throws IapException {
        final String storeCode = status.getStoreCode();
        final String paymentId = status.getPaymentId();
        final String paymentSequence = status.getPaymentSequence();
        final String productId = status.getProductId();
        final String productSeq = status.getProductSeq();
        final String productType = status.getProductType();
        final String userId = status.getUserId();
        final String priceCurrencyCode = status.getPriceCurrencyCode();
        final String accessToken = status.getAccessToken();

        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        } else if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        } else if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        } else if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        } else if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        } else if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        } else if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        } else if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // Any JSONException thrown by the calls in this block is wrapped by newJsonParsingError,
        // so callers see it as an IapException.
        try {
            // The same subscription status string feeds both the numeric code, through
            // statusCodeOf, and the description. A null status therefore gives StatusCode.UNKNOWN
            // and also a null description for the constructor's checks.
            return IapSubscriptionStatus.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(status.getOriginalPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSeq)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(status.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(status.getPurchaseType())
                    .setPurchaseTime(status.getPurchaseTime())
                    .setExpiryTime(status.getExpiryTime())
                    .setDeveloperPayload(status.getDeveloperPayload())
                    .setStatusCode(statusCodeOf(status.getSubscriptionStatus()))
                    .setStatusDescription(status.getSubscriptionStatus())
                    .setExtras(status.getExtras())
                    .build();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Interface fields are implicitly public static final constants, which lets them serve as case
     * labels in the String switch of statusCodeOf.
     */
    public interface SubscriptionStatusNames {
        String purchasedStatus = "PURCHASED";
        String repurchasedStatus = "REPURCHASED";
        String restartedStatus = "RESTARTED";
        String pendingStatus = "PENDING";
        String renewedStatus = "RENEWED";
        String recoveredStatus = "RECOVERED";
        String pauseScheduledStatus = "PAUSE_SCHEDULED";
        String pausedStatus = "PAUSED";
        String revokedStatus = "REVOKED";
        String canceledSubscriptionStatus = "CANCELED_SUBSCRIPTION";
        String onHoldStatus = "ON_HOLD";
        String inGraceStatus = "IN_GRACE";
        String expiredStatus = "EXPIRED";
    }

    /**
     * Maps a status name to a StatusCode. The null test comes first because switching on a null
     * String throws NullPointerException. Six names, including RENEWED and PAUSE_SCHEDULED, all
     * map to ACTIVE. PENDING maps to UNKNOWN explicitly, and any unlisted name keeps the UNKNOWN
     * default. Matching is case-sensitive: "IN_GRACE" yields IN_GRACE_PERIOD (6), while "expired"
     * yields UNKNOWN (9999).
     */
    private static @IapSubscriptionStatus.StatusCode
    int statusCodeOf(String status) {
        if (status == null) {
            return IapSubscriptionStatus.StatusCode.UNKNOWN;
        }

        int statusCode = IapSubscriptionStatus.StatusCode.UNKNOWN;

        switch (status) {
            case SubscriptionStatusNames.purchasedStatus:
            case SubscriptionStatusNames.repurchasedStatus:
            case SubscriptionStatusNames.restartedStatus:
            case SubscriptionStatusNames.renewedStatus:
            case SubscriptionStatusNames.recoveredStatus:
            case SubscriptionStatusNames.pauseScheduledStatus:
                statusCode = IapSubscriptionStatus.StatusCode.ACTIVE;
                break;
            case SubscriptionStatusNames.pausedStatus:
                statusCode = IapSubscriptionStatus.StatusCode.PAUSED;
                break;
            case SubscriptionStatusNames.revokedStatus:
                statusCode = IapSubscriptionStatus.StatusCode.REVOKED;
                break;
            case SubscriptionStatusNames.canceledSubscriptionStatus:
                statusCode = IapSubscriptionStatus.StatusCode.CANCELED;
                break;
            case SubscriptionStatusNames.onHoldStatus:
                statusCode = IapSubscriptionStatus.StatusCode.ON_HOLD;
                break;
            case SubscriptionStatusNames.inGraceStatus:
                statusCode = IapSubscriptionStatus.StatusCode.IN_GRACE_PERIOD;
                break;
            case SubscriptionStatusNames.expiredStatus:
                statusCode = IapSubscriptionStatus.StatusCode.EXPIRED;
                break;
            case SubscriptionStatusNames.pendingStatus:
                statusCode = IapSubscriptionStatus.StatusCode.UNKNOWN;
                break;
        }

        return statusCode;
    }
}

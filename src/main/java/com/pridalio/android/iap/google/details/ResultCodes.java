/*
 * Normalizes Play Billing response codes and turns them into readable messages. The two static
 * methods keep no state and neither calls the other, so a caller may pass a raw code or a
 * normalized one to either. Both switch over the same twelve named response codes, so the two
 * always agree on which codes are known.
 */
package com.pridalio.android.iap.google.details;

import com.android.billingclient.api.BillingClient;
import com.pridalio.android.util.TextUtil;

public class ResultCodes {

    // Known billing response codes pass through unchanged; any other code becomes 9999.
    public static int toKnownCode(int resultCode) {
        // Only codes named in these cases pass through. For example OK is returned as OK, while an
        // unlisted value such as 42 falls to the default branch.
        switch (resultCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return resultCode;
            default:
                return 9999;
        }
    }

    /**
     * A debug message that TextUtil does not report as empty always takes priority over the fixed
     * text for the code. For example, code USER_CANCELED with debug message "x" returns "x". Only
     * an empty message falls through to the switch below.
     */
    public static String getResultMessage(int resultCode, String debugMessage) {
        if (!TextUtil.isEmpty(debugMessage)) {
            return debugMessage;
        }

        // The switch lists the same codes as toKnownCode. The 9999 that toKnownCode produces, like
        // any other unlisted code, therefore maps to "Unknown error."
        switch (resultCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:  return "Store service is not connected.";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:   return "API version is not supported.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: return "Requested feature is not supported.";
            case BillingClient.BillingResponseCode.ERROR:                 return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.USER_CANCELED:         return "User canceled.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:      return "Requested product is unavailable.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:       return "Developer error.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:    return "Failure to purchase since product is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:        return "Failure to consume since product is not owned.";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:       return "Timeout communicating with service.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:   return "Service is unavailable.";
            case BillingClient.BillingResponseCode.OK:                    return "Success.";
            default:
                return "Unknown error.";
        }
    }

}

/*
 * Builds the extras map for one audit log entry from IAP objects and passes it to AuditLogger.
 * Each public log overload funnels into the private log(LogLevel, ...). That method merges, in
 * order, the IapLogData fields, the exception, the account, the task and action names, and the
 * config; on a duplicate key the later source wins. The static *ToMap helpers return an empty map
 * for null input. The *ToJson helpers return null for a null list, so its key is left out, or
 * return the JSONException message in place of the JSON.
 */
package com.pridalio.android.iap.google.report;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.IapAccount;
import com.pridalio.android.iap.google.GoogleIapConfig;
import com.pridalio.android.iap.google.IapProfile;
import com.pridalio.android.iap.google.details.ProductUtil;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens IAP objects into one extras map and sends it through AuditLogger under the
 * "toast-iap" tag. Overloads that take an IapException log at ERROR, even when that exception is
 * null; the rest log at DEBUG.
 */
class IapLogger extends AbstractIapLogger {
    /**
     * Tag passed with every entry to AuditLogger.log.
     */
    private static final String LOG_TAG = "toast-iap";

    /**
     * Any state other than PURCHASED or PENDING falls through the switch and gives
     * "UNSPECIFIED_STATE".
     */
    private static String purchaseStateName(int state) {
        switch (state) {
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
        }

        return "UNSPECIFIED_STATE";
    }

    /**
     * putOpt drops a key whose value is null, so a purchase with no original payment id yields an
     * object with only two keys. An empty list gives "[]".
     */
    static String purchasesToJson(List<IapPurchase> purchases) {
        if (purchases == null) {
            return null;
        }

        try {
            JSONArray purchaseArray = new JSONArray();
            for (IapPurchase purchase : purchases) {
                JSONObject object = new JSONObject()
                        .putOpt("productId", purchase.getProductId())
                        .putOpt("paymentId", purchase.getPaymentId())
                        .putOpt("originalPaymentId", purchase.getOriginalPaymentId());
                purchaseArray.put(object);
            }
            return purchaseArray.toString();
        } catch (JSONException e) {
            // The exception message stands in for the JSON, so the key still gets a string value.
            return e.getMessage();
        }
    }

    /**
     * Shares the keys productID, paymentID and isPromotion with iapPurchaseToMap. Because
     * logDataToMap merges this map after that one, these values win when both purchases are set.
     */
    static Map<String, Object> purchaseToMap(Purchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (purchase != null) {
            map.put("productID", purchase.getSku());
            map.put("paymentID", purchase.getOrderId());
            map.put("isPromotion", ProductUtil.isOrderIdEmpty(purchase));
            map.put("purchaseState", purchaseStateName(purchase.getPurchaseState()));

            String txtReceipt;
            try {
                // Pretty-prints the raw purchase JSON with a two-space indent; text that does not
                // parse is replaced by the parse error message.
                txtReceipt = new JSONObject(purchase.getOriginalJson()).toString(2);
            } catch (JSONException e) {
                txtReceipt = e.getMessage();
            }

            map.put("txtReceipt", TextUtil.emptyStringIfNull(txtReceipt));

            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                String txtProfileId = accountIdentifiers.getObfuscatedProfileId();
                // The key is added only for a non-empty id, so its absence means the purchase
                // carried none.
                if (!TextUtil.isEmpty(txtProfileId)) {
                    try {
                        // If decoding or JSON conversion fails, the exception is ignored and the
                        // undecoded id string is logged as it came.
                        txtProfileId = IapProfile.decode(txtProfileId)
                                .toJsonString();
                    } catch (JSONException | IllegalArgumentException ignore) {
                    }
                    map.put("txtProfileId", TextUtil.emptyStringIfNull(txtProfileId));
                }
            }

            final String payload = purchase.getDeveloperPayload();
            if (!TextUtils.isEmpty(payload)) {
                // A Base64-encoded JSON payload is pretty-printed; anything else is logged as is.
                String developerPayload = payload;
                try {
                    // NO_WRAP only affects encoding, so decoding takes the string as is. Text that
                    // is not Base64 throws IllegalArgumentException, and decoded bytes that are
                    // not JSON throw JSONException; either way the raw payload is kept. The bytes
                    // are turned into text with the platform default charset.
                    byte[] decodedData = Base64.decode(payload, Base64.NO_WRAP);
                    String json = new String(decodedData);
                    developerPayload = new JSONObject(json).toString(2);
                } catch (IllegalArgumentException | JSONException ignore) {
                }
                map.put("developerPayload", developerPayload);
            }
        }
        return map;
    }

    /**
     * e.getResult() is read without a null check, so a non-null exception must carry a result. The
     * source stays "SDK" when the cause is absent or of another type. Only a MobillException or
     * BillingException cause adds detailErrorCode and detailErrorMessage.
     */
    static Map<String, Object> exceptionToMap(IapException e) {
        Map<String, Object> map = new HashMap<>();
        if (e != null) {
            IapResult result = e.getResult();
            map.put("errorCode", result.getCode());
            map.put("errorMessage", result.getMessage());
            // Log.getStackTraceString renders the whole trace, causes included, as one string.
            map.put("txtStackTrace", Log.getStackTraceString(e));
            String source = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                if (cause instanceof MobillException) {
                    source = "MOBILL";
                    MobillResult mobillResult = ((MobillException) cause).getResult();
                    map.put("detailErrorCode", mobillResult.getCode());
                    map.put("detailErrorMessage",
                            TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                } else if (cause instanceof BillingException) {
                    source = "GOOGLE";
                    BillingResult billingResult = ((BillingException) cause).getBillingResult();
                    map.put("detailErrorCode", billingResult.getResponseCode());
                    map.put("detailErrorMessage",
                            TextUtil.emptyStringIfNull(billingResult.getDebugMessage()));
                }
            }
            map.put("source", source);
        }
        return map;
    }

    /**
     * Shares productType and productID with the purchase and reservation maps. logDataToMap merges
     * this one last of the four, so the product's values win.
     */
    static Map<String, Object> productToMap(IapProduct product) {
        Map<String, Object> map = new HashMap<>();
        if (product != null) {
            map.put("productType", product.getProductType());
            map.put("productID", product.getProductId());
            map.put("productSeq", product.getProductSequence());
            map.put("productActivated", product.isActivated());
        }
        return map;
    }

    /**
     * productSeq here and in productToMap hold the same kind of value under one key, and the
     * product's value overwrites this one in logDataToMap.
     */
    static Map<String, Object> iapPurchaseToMap(IapPurchase purchase) {
        Map<String, Object> map = new HashMap<>();
        if (purchase != null) {
            map.put("productType", purchase.getProductType());
            map.put("productID", purchase.getProductId());
            map.put("productSeq", purchase.getProductSeq());
            map.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            map.put("paymentSeq", purchase.getPaymentSequence());
            map.put("isPromotion", ProductUtil.isPromoPurchase(purchase));
            map.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return map;
    }

    /**
     * paymentSeq overwrites the same key from iapPurchaseToMap when both a purchase and a
     * reservation are set.
     */
    static Map<String, Object> reservationToMap(IapReservation reservation) {
        Map<String, Object> map = new HashMap<>();
        if (reservation != null) {
            map.put("productType", reservation.getProductType());
            map.put("productID", reservation.getProductId());
            map.put("paymentSeq", reservation.getPaymentSeq());
            map.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return map;
    }

    /**
     * Merge order decides duplicate keys. For example, with a purchase, a product and a productId
     * all set, productType comes from the product, and productID is the bare productId, replacing
     * the value from all four maps.
     */
    private static Map<String, Object> logDataToMap(@Nullable IapLogData data) {
        Map<String, Object> map = new HashMap<>();
        if (data != null) {
            map.putAll(iapPurchaseToMap(data.getPurchase()));
            map.putAll(purchaseToMap(data.getGooglePurchase()));
            map.putAll(reservationToMap(data.getReservation()));
            map.putAll(productToMap(data.getProduct()));

            final String productId = data.getProductId();
            if (productId != null) {
                map.put("productID", productId);
            }

            final String productDetailsJson = productDetailsToJson(data.getProductDetails());
            if (productDetailsJson != null) {
                // The details list goes under "products", while the plain product list goes under
                // "invalidProducts".
                map.put("products", productDetailsJson);
            }

            final String productsJson = productsToJson(data.getProducts());
            if (productsJson != null) {
                map.put("invalidProducts", productsJson);
            }

            final String purchasesJson = purchasesToJson(data.getPurchases());
            if (purchasesJson != null) {
                map.put("txtPurchases", purchasesJson);
            }

            final String subscriptionsJson = subscriptionsToJson(data.getSubscriptionStatuses());
            if (subscriptionsJson != null) {
                map.put("txtSubscriptionsStatus", subscriptionsJson);
            }
        }

        return map;
    }

    static Map<String, Object> accountToMap(IapAccount account) {
        Map<String, Object> map = new HashMap<>();
        final String accountId = account != null ? account.getAccountId() : "";
        final String obfuscatedAccountId = account != null ? account.getObfuscatedAccountId() : "";

        map.put("userID", accountId);
        map.put("obfuscatedAccountId", obfuscatedAccountId);
        return map;
    }

    private static final String ACTION = "action";
    private static final String TASK = "task";

    private static final String SERVICE_ZONE = "serviceZone";
    private static final String API_VERSIONS = "billingApiVersion";

    private final AuditLogger logger;
    private final GoogleIapConfig config;

    /**
     * Looks up the AuditLogger instance for the config's context.
     */
    IapLogger(GoogleIapConfig config) {
        this(AuditLogger.getInstance(config.getContext()), config);
    }

    /**
     * Takes the AuditLogger directly instead of looking it up.
     */
    IapLogger(AuditLogger logger, GoogleIapConfig config) {
        this.logger = logger;
        this.config = config;
    }

    private void log(LogLevel level, String task, String action,
                     String message, IapAccount account, IapException e,
                     @Nullable IapLogData logData) {
        // Copies into a new map before adding the rest. The exception, account, action, task and
        // config entries go in afterwards, so for example appKey from the config replaces any
        // same-named key from the log data.
        Map<String, Object> extras = new HashMap<>(logDataToMap(logData));
        extras.putAll(exceptionToMap(e));
        extras.putAll(accountToMap(account));
        extras.put(ACTION, action);
        extras.put(TASK, task);
        extras.putAll(configToMap(config));
        logger.log(LOG_TAG, level, message, extras);
    }

    /**
     * Each entry is written through productToJson, which compiles only because IapProductDetails
     * is an IapProduct. So a detail shows just its type, sequence and id.
     */
    static String productDetailsToJson(List<IapProductDetails> products) {
        if (products == null) {
            return null;
        }

        try {
            JSONArray productArray = new JSONArray();
            for (IapProduct product : products) {
                JSONObject object = productToJson(product);
                productArray.put(object);
            }
            return productArray.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * The service zone is logged by its enum constant name, and the billing API version goes under
     * "billingApiVersion".
     */
    static Map<String, Object> configToMap(GoogleIapConfig config) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("appKey", config.getAppKey());
        extras.put(SERVICE_ZONE, config.getServiceZone().name());
        extras.put("storeCode", config.getStoreCode());
        extras.put(API_VERSIONS, config.getApiVersion());
        return extras;
    }

    /**
     * putOpt leaves out any of the three values that is null instead of writing a JSON null.
     */
    private static JSONObject productToJson(IapProduct product) throws JSONException {
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }

    /**
     * Same shape as productDetailsToJson, but for the plain product list; null gives null and an
     * empty list gives "[]".
     */
    static String productsToJson(List<IapProduct> products) {
        if (products == null) {
            return null;
        }

        try {
            JSONArray productArray = new JSONArray();
            for (IapProduct product : products) {
                JSONObject object = productToJson(product);
                productArray.put(object);
            }
            return productArray.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    /**
     * Statuses become objects with productId, paymentId, statusCode and statusDescription, and
     * putOpt skips the null ones.
     */
    static String subscriptionsToJson(List<IapSubscriptionStatus> subscriptionStatuses) {
        if (subscriptionStatuses == null) {
            return null;
        }

        try {
            JSONArray subscriptionsArray = new JSONArray();
            for (IapSubscriptionStatus status : subscriptionStatuses) {
                JSONObject object = new JSONObject()
                        .putOpt("productId", status.getProductId())
                        .putOpt("paymentId", status.getPaymentId())
                        .putOpt("statusCode", status.getStatusCode())
                        .putOpt("statusDescription", status.getStatusDescription());
                subscriptionsArray.put(object);
            }
            return subscriptionsArray.toString();
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    @Override
    public void log(String task, String action, String message, @Nullable IapAccount account) {
        // The cast selects the IapLogData overload, which logs at DEBUG. A bare null would be
        // ambiguous between it and the IapException overload.
        log(task, action, message, account, (IapLogData) null);
    }

    @Override
    public void log(String task, String action, String message, @Nullable IapAccount account,
                    @Nullable IapException e) {
        // Passes no log data, so only the exception, account, task, action and config reach the
        // ERROR entry.
        log(task, action, message, account, e, null);
    }

    @Override
    public void log(String task, String action, String message, @Nullable IapAccount account,
                    @Nullable IapException e, @Nullable IapLogData logData) {
        // The level is ERROR for this overload even when e is null; exceptionToMap then adds no
        // error keys.
        log(LogLevel.ERROR, task, action, message, account, e, logData);
    }

    @Override
    public void log(String task, String action, String message, @Nullable IapAccount account,
                    @Nullable IapLogData logData) {
        log(LogLevel.DEBUG, task, action, message, account, null, logData);
    }
}

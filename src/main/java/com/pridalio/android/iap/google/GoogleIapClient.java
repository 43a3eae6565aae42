package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.transaction.ReservedTransaction;
import com.pridalio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play Store 에서 in-app purchase 에 대한 검증 및 처리 기능을 제공합니다.
 * <p/>
 * 이 클래스의 새로운 인스턴스를 생성하려면 {@link Builder} 클래스를 이용합니다.
 */
public interface GoogleIapClient extends IapClient {

    /**
     * API 버전을 반환합니다.
     *
     * @return API 버전
     */
    int getApiVersion();

    /**
     * 지정된 SKU 의 in-app SKU details 를 가져옵니다.
     * <p/>
     * 이 함수는 블로킹 처리될 수 있으므로 메인 스레드에서 사용해서는 안됩니다.
     *
     * @param productType Google in-app product type
     * @param sku         in-app SKU
     * @return SKU details
     * @throws IapException 상품이 등록되지 않았거나 조회에 실패한 경우
     */
    SkuDetails getSkuDetails(String productType, String sku) throws IapException;

    /**
     * 구매가 완료되었을 때, 구매의 유효성을 확인하는 절차를 포함한 구매 확인 과정을 진행합니다.
     *
     * @param purchase            Google in-app purchase
     * @param price               Google in-app price
     * @param priceCurrencyCode   Google in-app price 통화 코드
     * @param customPaymentLogKey 검증 요청에 사용자 ID 로 전달되는 값
     * @return 구매 상세 정보
     * @throws IapException in-app 구매 검증을 하지 못한 경우
     */
    IapPurchase verifyPurchase(Purchase purchase,
                                float price,
                                String priceCurrencyCode,
                                String customPaymentLogKey) throws IapException;

    /**
     * 구매 정보를 받아 구매의 유효성을 확인하는 절차를 포함한 구매 확인 과정을 진행합니다.
     *
     * @param purchase        Google 인앱결제 결과
     * @param paymentSequence 결제 요청시 발급 받은 payment sequence
     * @return 구매 상세 정보
     * @throws IapException in-app 결제 검증을 하지 못한 경우
     */
    IapPurchase verifyReservedPurchase(Purchase purchase, String paymentSequence) throws IapException;

    /**
     * 지정된 타입의 Purchase 리스트를 가져옵니다.
     * <p/>
     * 이 함수는 블로킹 처리될 수 있으므로 메인 스레드에서 사용해서는 안됩니다.
     *
     * @param productType Google in-app product type
     * @return Purchase 리스트
     * @throws IapException 조회에 실패한 경우
     */
    List<Purchase> queryPurchases(String productType) throws IapException;

    /**
     * 지정된 검색 조건에 맞는 <code>productType</code> Purchase 리스트를 가져옵니다.
     * <p/>
     * 이 함수는 블로킹 처리될 수 있으므로 메인 스레드에서 사용해서는 안됩니다.
     *
     * @param productType Google in-app product type
     * @param condition   Purchase 조회 필터
     * @return Purchase 리스트
     * @throws IapException 조회에 실패한 경우
     */
    List<Purchase> queryPurchasesFiltered(String productType,
                                          Predicate<Purchase> condition)
            throws IapException;

    /**
     * 지정된 SKU 리스트의 SKU details 를 가져옵니다.
     * <p/>
     * 이 함수는 블로킹 처리될 수 있으므로 메인 스레드에서 사용해서는 안됩니다.
     *
     * @param productType Google in-app product type
     * @param skuList     Play Store 에 등록된 in-app product id 리스트
     * @return SkuDetails 리스트
     * @throws IapException 조회에 실패한 경우
     */
    List<SkuDetails> querySkuDetailsList(String productType,
                                         List<String> skuList) throws IapException;

    /**
     * 지정된 SKU details 로 구매 흐름을 시작합니다.
     * 구매 결과는 {@link PurchaseCallback} 을 통해 전달됩니다.
     *
     * @param activity        구매 화면을 띄울 액티비티
     * @param skuDetails      SKU details
     * @param pendingRequest  진행할 예약 거래 정보
     * @throws IapException in-app 결제를 실행 할 수 없는 경우
     */
    void launchPurchaseFlow(Activity activity,
                            SkuDetails skuDetails,
                            ReservedTransaction pendingRequest) throws IapException;

    /**
     * Play Store 에 구매 확인(acknowledge) 요청을 합니다.
     * <p/>
     * 이 함수는 블로킹 처리될 수 있으므로 메인 스레드에서 사용해서는 안됩니다.
     *
     * @param purchase 지정한 구매 상세 정보
     * @throws IapException 구매 확인에 실패한 경우
     */
    void acknowledgePurchase(Purchase purchase) throws IapException;

    /**
     * 소모성 구매 아이템을 소모처리하기 위하여 Play Store 에 소모 요청을 합니다.
     * <p/>
     * 이 함수는 블로킹 처리될 수 있으므로 메인 스레드에서 사용해서는 안됩니다.
     *
     * @param purchase 지정한 구매 상세 정보
     * @throws IapException 소모에 실패한 경우
     */
    void consumePurchase(Purchase purchase) throws IapException;


    /**
     * Receives the outcome of a purchase flow. In GoogleIapClientImpl, purchaseList is null when
     * the billing result is not a success, and also when a flow is refused because another is
     * still in progress.
     */
    interface PurchaseCallback {
        void onResult(IapResult result, List<GoogleIapClient.UpdatedPurchase> purchaseList);
    }

    /**
     * Package-private construction, so only code in this package can build a client. Unlike
     * GoogleIapService.Builder, serviceZone has no default: it starts null and must be set, or
     * build() fails.
     */
    final class Builder {
        private final Context context;
        private ServiceZone serviceZone;
        private String appKey;
        private PurchaseCallback purchasesUpdatedListener;

        Builder(Context context) {
            this.context = context;
        }

        Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        Builder setPurchasesUpdatedListener(PurchaseCallback listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Checks run in the order app key, zone, listener. The first missing value is the one
         * reported.
         */
        GoogleIapClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(purchasesUpdatedListener, "Purchase updated listener cannot be null.");

            // The implementation registers itself as the billing API's purchases-updated listener
            // in its constructor.
            return new GoogleIapClientImpl(context, appKey, serviceZone, purchasesUpdatedListener);
        }
    }

    /**
     * Pairs a Play purchase with the reserved transaction it completed. transaction is null when
     * no request was pending, or when the purchase did not match it: already acknowledged, empty
     * order id, different SKU, or a profile id that does not match.
     */
    final class UpdatedPurchase {
        private final Purchase purchase;
        private final com.pridalio.android.iap.google.transaction.Transaction transaction;

        UpdatedPurchase(Purchase purchase, com.pridalio.android.iap.google.transaction.Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        @Override
        public String toString() {
            return "UpdatedPurchase: " + toPrettyJsonString();
        }

        public Purchase getPurchase() {
            return purchase;
        }

        public com.pridalio.android.iap.google.transaction.Transaction getTransaction() {
            return transaction;
        }

        /**
         * putOpt skips null values, so a purchase without a transaction serializes with no
         * "Transaction" key. Both objects are stored as they are and rendered by JSONObject's own
         * string conversion.
         */
        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .putOpt("Transaction", transaction)
                    .putOpt("Purchase", purchase);
        }

        /**
         * Compact form. It returns null instead of throwing when serialization fails.
         */
        String toJsonString() {
            try {
                return toJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Indented form, used by toString(). It also returns null on JSONException, which
         * toString() prints as "UpdatedPurchase: null".
         */
        String toPrettyJsonString() {
            try {
                return toJson().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}

package com.pridalio.android.toastgb.iap;

/**
 * <p>
 * 인앱 구매 프로세스 결과 데이터를 저장하기 위한 클래스이다.
 * </p>
 */
public class ToastGbIapPurchaseResult extends ToastGbIapResult {
    private final ToastGbIapPurchase purchase;

    private ToastGbIapPurchaseResult(int code, String message, Throwable cause, ToastGbIapPurchase purchase) {
        super(code, message, cause);
        this.purchase = purchase;
    }

    /**
     * Copies code, message and cause from an existing result and attaches the purchase. The
     * purchase is not checked and may be null.
     */
    public ToastGbIapPurchaseResult(ToastGbIapResult that, ToastGbIapPurchase purchase) {
        this(that.getCode(), that.getMessage(), that.getCause(), purchase);
    }

    /**
     * <p>
     * 결과에 해당하는 구매 정보를 반환한다.
     * </p>
     *
     * @return 결과에 해당하는 구매 정보
     */
    public ToastGbIapPurchase getPurchase() {
        return purchase;
    }
}

package com.pridalio.android.iap.google;

import android.util.Base64;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 상품 종류와 payment sequence 를 Base64 로 인코딩하여 갖고 있습니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IapProfile {

    // 소비성
    private static final int TYPE_CONSUMABLE = 0;
    // 비소비성
    private static final int TYPE_NON_CONSUMABLE = 1;
    // 자동갱신형
    private static final int TYPE_AUTO_RENEWABLE = 2;
    // 정기형
    private static final int TYPE_NON_RENEWABLE = 3;
    // 소비성+자동갱신형
    private static final int TYPE_CONSUMABLE_AUTO_RENEWABLE = 4;

    // 'type'
    private static final String KEY_TYPE = "type";
    // 'seq'
    private static final String KEY_SEQUENCE = "seq";

    // Held as a name here; the JSON and the encoded form carry the integer index from typeIndex
    // instead.
    private final String productType;
    private final String paymentSequence;

    // Computed once at construction, so isEncodedEquals compares against exactly what getEncoded
    // returns.
    private final String encoded;

    private IapProfile(String productType, String paymentSequence) throws JSONException {
        this.productType = productType;
        this.paymentSequence = paymentSequence;

        // Example: type CONSUMABLE and seq "123" give JSON with type 0 and seq "123", which is
        // then Base64-encoded without line breaks. getBytes uses the platform default charset.
        this.encoded = new String(Base64.encode(toJson().toString().getBytes(), Base64.NO_WRAP));
    }

    private IapProfile(String encoded) throws JSONException {
        // Reverses the steps: Base64 without wrapping, then JSON, then index to name. encoded is
        // rebuilt rather than copied from the input, so it can differ from the input string.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    private IapProfile(JSONObject json) throws JSONException {
        this(typeName(json.getInt(KEY_TYPE)), json.getString(KEY_SEQUENCE));
    }

    // Inverse of typeIndex. An unknown index throws IllegalArgumentException out of decode, not
    // JSONException.
    private static String typeName(int type) {
        switch (type) {
            case TYPE_CONSUMABLE:
                return "CONSUMABLE";
            case TYPE_AUTO_RENEWABLE:
                return "AUTO_RENEWABLE";
            case TYPE_NON_CONSUMABLE:
                return "NON_CONSUMABLE";
            case TYPE_NON_RENEWABLE:
                return "NON_RENEWABLE";
            case TYPE_CONSUMABLE_AUTO_RENEWABLE:
                return "CONSUMABLE_AUTO_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    /**
     * 입력된 인코딩 된 String 값을 기반으로 하는 {@link IapProfile} 객체를 생성합니다.
     *
     * @param encoded Base64 문자열
     * @return 결제 데이터에서 추출한 {@link IapProfile}
     */
    public static IapProfile decode(String encoded) throws JSONException {
        return new IapProfile(encoded);
    }

    private static int typeIndex(String productType) {
        // Names are matched exactly, so "consumable" is rejected here, although
        // GoogleIapClientImpl accepts it ignoring case.
        switch (productType) {
            case "CONSUMABLE":
                return TYPE_CONSUMABLE;
            case "AUTO_RENEWABLE":
                return TYPE_AUTO_RENEWABLE;
            case "CONSUMABLE_AUTO_RENEWABLE":
                return TYPE_CONSUMABLE_AUTO_RENEWABLE;
            case "NON_CONSUMABLE":
                return TYPE_NON_CONSUMABLE;
            case "NON_RENEWABLE":
                return TYPE_NON_RENEWABLE;
            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    /**
     * 새로운 {@link Builder} 인스턴스를 반환합니다.
     *
     * @return {@link IapProfile} 빌더 객체
     */
    public static Builder builder() {
        return new Builder();
    }

    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt(KEY_TYPE, typeIndex(productType))
                .putOpt(KEY_SEQUENCE, paymentSequence);
    }

    @Override
    public String toString() {
        return "IapProfile: " + toJsonString();
    }

    public String getProductType() {
        return productType;
    }

    public boolean isEncodedEquals(String encoded) {
        return this.encoded.equals(encoded);
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getEncoded() {
        return encoded;
    }

    public String toJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {@link IapProfile} 객체를 생성하는 빌더 클래스입니다.
     */
    public static class Builder {
        private String productType;
        private String paymentSequence;

        /**
         * 결제 상품의 종류를 설정합니다.
         * <p>
         * 이 설정은 필수입니다.
         *
         * @param productType 상품 종류
         * @return 빌더 객체
         */
        public Builder productType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 설정된 옵션으로 {@link IapProfile} 객체를 반환합니다.
         *
         * @return {@link IapProfile} 객체
         */
        public IapProfile build() throws JSONException {
            // Both values are checked before encoding, so an empty type or sequence never reaches
            // toJson.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
            return new IapProfile(productType, paymentSequence);
        }

        /**
         * 결제 요청 후 응답 받은 결제 흐름을 확인하는 값을 설정합니다.
         * <p>
         * 이 설정은 필수입니다.
         *
         * @param paymentSequence 결제 흐름을 확인하는 값
         * @return 빌더 객체
         */
        public Builder paymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }
    }

}

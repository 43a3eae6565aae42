package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매내역을 표시합니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillPurchase {

	private static final String CHANNEL = "channel";
	private static final String APP_ID = "appId";
	private static final String MARKET_ID = "marketId";
	private static final String USER_ID = "userId";
	private static final String PAYMENT_SEQ = "paymentSeq";
	private static final String PRODUCT_ID = "productId";
	private static final String PRODUCT_SEQ = "productSeq";
	private static final String PRODUCT_TYPE = "productType";
	private static final String PAYMENT_ID = "paymentId";
	private static final String LINKED_PAYMENT_ID = "linkedPaymentId";
	private static final String ORIGINAL_PAYMENT_ID = "originalPaymentId";
	private static final String ACCESS_TOKEN = "accessToken";
	private static final String PRICE = "price";
	private static final String CURRENCY = "currency";
	private static final String SPECIAL_PURCHASE_TYPE = "specialPurchaseType";
	private static final String PURCHASE_TIME_MILLIS = "purchaseTimeMillis";
	private static final String EXPIRY_TIME_MILLIS = "expiryTimeMillis";
	private static final String DEVELOPER_PAYLOAD = "developerPayload";

	// This lists every key that has its own getter, and getExtras() reports every other top-level
	// key. A new getter needs its key added here, or its value will also show up in extras.
	private static final List<String> KNOWN_KEYS = Arrays.asList(CHANNEL, APP_ID, MARKET_ID, USER_ID, PAYMENT_SEQ, PRODUCT_ID,
		PRODUCT_SEQ, PRODUCT_TYPE, PAYMENT_ID, LINKED_PAYMENT_ID, ORIGINAL_PAYMENT_ID, ACCESS_TOKEN, PRICE, CURRENCY,
		SPECIAL_PURCHASE_TYPE, PURCHASE_TIME_MILLIS, EXPIRY_TIME_MILLIS, DEVELOPER_PAYLOAD);

	private final JSONObject jsonObject;
	private final String jsonString;

	/* package */ MobillPurchase(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	/* package */ MobillPurchase(JSONObject jsonObject) {
		// The text is captured once. equals and hashCode use this snapshot, so two purchases with
		// identical serialized JSON are equal.
		this.jsonString = jsonObject.toString();
		this.jsonObject = jsonObject;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		MobillPurchase other = (MobillPurchase) obj;
		return TextUtils.equals(jsonString, other.jsonString);
	}

	/**
	 * 소비가 필요한 항목의 경우 Mobill 상품구매내역 API를 통해 구매내역을 조회할 때 사용합니다.
	 *
	 * @return 사용자 식별문자열
	 */
	public String getAccessToken() {
		return jsonObject.isNull(ACCESS_TOKEN) ? null : jsonObject.optString(ACCESS_TOKEN, null);
	}

	/**
	 * 스토어에 삽입된 스토어 별 자체 데이터를 반환합니다.
	 *
	 * @return 결제 시 사용한 스토어 별 자체 데이터
	 */
	public String getDeveloperPayload() {
		return jsonObject.isNull(DEVELOPER_PAYLOAD) ? null : jsonObject.optString(DEVELOPER_PAYLOAD, null);
	}

	/**
	 * 결제된 상품의 유효 기간을 밀리초 단위로 반환합니다. 값이 없으면 0을 반환합니다.
	 *
	 * @return 만료 날짜
	 */
	public long getExpiryTime() {
		// A missing, null or non-numeric expiryTimeMillis gives 0. That result cannot be told
		// apart from a stored value of 0.
		return jsonObject.isNull(EXPIRY_TIME_MILLIS) ? 0 : jsonObject.optLong(EXPIRY_TIME_MILLIS, 0);
	}

	/**
	 * 구독 멤버십ID와 같은 Mobill이 수신하지 않은 데이터를 표시합니다.
	 *
	 * @return Mobill이 수신하지 않은 데이터
	 */
	public Map<String, String> getExtras() throws JSONException {
		// Returns null, not an empty map, when every key is known. Keys come from the top level
		// only.
		Map<String, String> extras = null;
		Iterator<String> iter = jsonObject.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			if (!KNOWN_KEYS.contains(key)) {
				if (extras == null) {
					extras = new HashMap<>();
				}
				// Any JSONException from getString propagates out of getExtras() to the caller,
				// and no partial map is returned.
				extras.put(key, jsonObject.getString(key));
			}
		}
		return extras;
	}

	/**
	 * 해당 상품의 연장되기 전의 구매번호를 반환합니다.
	 *
	 * @return 연장되기 전의 구매번호 id
	 */
	public String getLinkedPaymentId() {
		return jsonObject.isNull(LINKED_PAYMENT_ID) ? null : jsonObject.optString(LINKED_PAYMENT_ID, null);
	}

	/**
	 * 해당 상품의 최초 구매번호를 반환합니다.
	 *
	 * @return 최초 구매번호 id
	 */
	public String getOriginalPaymentId() {
		return jsonObject.isNull(ORIGINAL_PAYMENT_ID) ? null : jsonObject.optString(ORIGINAL_PAYMENT_ID, null);
	}

	/**
	 * 서비스의 패키지명을 반환합니다.
	 *
	 * @return 서비스의 패키지명
	 */
	public String getPackageName() {
		// The package name is read from the "appId" key, not from a key named after the getter.
		return jsonObject.isNull(APP_ID) ? null : jsonObject.optString(APP_ID, null);
	}

	/**
	 * 주문번호를 반환합니다.
	 *
	 * @return 주문번호
	 */
	public String getPaymentId() {
		return jsonObject.isNull(PAYMENT_ID) ? null : jsonObject.optString(PAYMENT_ID, null);
	}

	/**
	 * Mobill 서버의 결재번호를 반환합니다.
	 *
	 * @return Mobill 서버의 결재번호
	 */
	public String getPaymentSequence() {
		return jsonObject.isNull(PAYMENT_SEQ) ? null : jsonObject.optString(PAYMENT_SEQ, null);
	}

	/**
	 * 가격을 반환합니다.
	 *
	 * @return 가격
	 */
	public float getPrice() {
		// The price is read as a double and narrowed to float, so precision is lost. For example,
		// 1234567.89 becomes 1234567.9. A missing or null price gives 0.
		return (float) (jsonObject.isNull(PRICE) ? 0 : jsonObject.optDouble(PRICE, 0));
	}

	/**
	 * 해당 상품의 지역별 통화단위 코드를 반환합니다.
	 *
	 * @return 통화단위 코드
	 */
	public String getPriceCurrencyCode() {
		return jsonObject.isNull(CURRENCY) ? null : jsonObject.optString(CURRENCY, null);
	}

	/**
	 * 상품의 id를 반환합니다.
	 *
	 * @return 상품의 id
	 */
	public String getProductId() {
		return jsonObject.isNull(PRODUCT_ID) ? null : jsonObject.optString(PRODUCT_ID, null);
	}

	/**
	 * 상품의 번호를 반환합니다.
	 *
	 * @return 상품의 번호
	 */
	public String getProductSeq() {
		return jsonObject.isNull(PRODUCT_SEQ) ? null : jsonObject.optString(PRODUCT_SEQ, null);
	}

	/**
	 * 상품의 타입을 반환합니다.
	 *
	 * @return 상품의 타입
	 */
	public String getProductType() {
		return jsonObject.isNull(PRODUCT_TYPE) ? null : jsonObject.optString(PRODUCT_TYPE, null);
	}

	/**
	 * 구매가 수행된 시간을 밀리초 단위로 반환합니다.
	 *
	 * @return 구매가 수행된 시간
	 */
	public long getPurchaseTime() {
		// As with expiry, a missing, null or non-numeric value gives 0.
		return jsonObject.isNull(PURCHASE_TIME_MILLIS) ? 0 : jsonObject.optLong(PURCHASE_TIME_MILLIS, 0);
	}

	/**
	 * 특정 매장에만 존재하는 구매의 타입을 반환합니다.
	 *
	 * @return 특정 매장에만 존재하는 구매의 타입
	 */
	public String getPurchaseType() {
		// Reads "specialPurchaseType", so the getter name and the key differ.
		return jsonObject.isNull(SPECIAL_PURCHASE_TYPE) ? null : jsonObject.optString(SPECIAL_PURCHASE_TYPE, null);
	}

	/**
	 * 스토어 코드를 반환합니다.
	 *
	 * @return 스토어 코드
	 */
	public String getStoreCode() {
		// The store code comes from the "marketId" key.
		return jsonObject.isNull(MARKET_ID) ? null : jsonObject.optString(MARKET_ID, null);
	}

	/**
	 * 구매를 수행한 사용자의 id를 반환합니다.
	 *
	 * @return 구매를 수행한 사용자의 id
	 */
	public String getUserId() {
		return jsonObject.isNull(USER_ID) ? null : jsonObject.optString(USER_ID, null);
	}

	@Override
	public int hashCode() {
		return jsonString.hashCode();
	}

	/**
	 * JSON 형태의 문자열을 반환합니다.
	 *
	 * @return JSON 형태의 문자열
	 */
	public String toJsonString(int indentSpaces) {
		try {
			return jsonObject.toString(indentSpaces);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		return "MobillPurchase: " + jsonString;
	}
}

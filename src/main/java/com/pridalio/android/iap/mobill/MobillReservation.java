package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매예약을 표시합니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillReservation {

	private static final String PRODUCT_ID = "productId";
	private static final String MARKET_ID = "marketId";
	private static final String APP_ID = "appId";
	private static final String PAYMENT_SEQ = "paymentSeq";
	private static final String ACCESS_TOKEN = "accessToken";

	private final JSONObject jsonObject;
	private final String jsonString;

	/* package */ MobillReservation(JSONObject jsonObject) {
		// Equality and hash use this serialized snapshot, so later changes to jsonObject do not
		// affect them.
		this.jsonString = jsonObject.toString();
		this.jsonObject = jsonObject;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		MobillReservation other = (MobillReservation) obj;
		return TextUtils.equals(jsonString, other.jsonString);
	}

	/**
	 * 소비가 필요한 항목의 경우 Mobill 상품구매내역 API를 통해 구매내역을 조회할 때 사용합니다.
	 *
	 * @return 소비가 필요한 항목의 경우 Mobill 상품구매내역 API를 통해 구매내역을 조회할 때 사용되는 사용자 식별문자열
	 */
	public String getAccessToken() {
		// The isNull guard returns Java null for both a missing key and a JSON null, instead of
		// the text "null".
		return jsonObject.isNull(ACCESS_TOKEN) ? null : jsonObject.optString(ACCESS_TOKEN, null);
	}

	/**
	 * 서비스의 패키지명을 반환합니다.
	 *
	 * @return 서비스의 패키지명
	 */
	public String getPackageName() {
		// The package name is stored under "appId".
		return jsonObject.isNull(APP_ID) ? null : jsonObject.optString(APP_ID, null);
	}

	/**
	 * Mobill 서버의 결제번호를 반환합니다.
	 *
	 * @return Mobill 서버의 결제번호
	 */
	public String getPaymentSequence() {
		// paymentSeq can be read as text even when the server sends a number.
		return jsonObject.isNull(PAYMENT_SEQ) ? null : jsonObject.optString(PAYMENT_SEQ, null);
	}

	/**
	 * 가격정보를 담고 있는 상품의 id를 반환합니다.
	 *
	 * @return 가격정보를 담고 있는 상품의 id
	 */
	public String getProductId() {
		return jsonObject.isNull(PRODUCT_ID) ? null : jsonObject.optString(PRODUCT_ID, null);
	}

	/**
	 * 스토어 종류에 따른 스토어 코드를 반환합니다.
	 *
	 * @return 스토어 종류에 따른 스토어 코드
	 */
	public String getStoreCode() {
		// The store code is stored under "marketId".
		return jsonObject.isNull(MARKET_ID) ? null : jsonObject.optString(MARKET_ID, null);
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
		return "MobillReservation: " + jsonString;
	}
}

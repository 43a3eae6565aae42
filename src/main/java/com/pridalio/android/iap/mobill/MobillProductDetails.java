package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱상품에 필요한 상세 정보를 표시합니다.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillProductDetails {

	private static final String PRODUCT_TYPE = "productType";
	private static final String PRODUCT_NAME = "productName";
	private static final String PRODUCT_SEQ = "productSeq";
	private static final String PRODUCT_ID = "productId";
	private static final String USING_STATUS = "usingStatus";

	private final JSONObject jsonObject;
	private final String jsonString;

	/* package */ MobillProductDetails(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	/* package */ MobillProductDetails(JSONObject jsonObject) {
		// The serialized text is captured once here. equals and hashCode compare this snapshot,
		// not the live JSONObject, so later changes to jsonObject do not affect equality.
		this.jsonString = jsonObject.toString();
		this.jsonObject = jsonObject;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		MobillProductDetails other = (MobillProductDetails) obj;
		return TextUtils.equals(jsonString, other.jsonString);
	}

	/**
	 * 상품 ID를 반환합니다.
	 *
	 * @return 상품 ID
	 */
	public String getId() {
		// The isNull guard makes both a missing key and an explicit JSON null return Java null.
		// Without it, optString would turn an explicit null into the text "null". Numeric values
		// come back as text, for example 1001 becomes "1001".
		return jsonObject.isNull(PRODUCT_ID) ? null : jsonObject.optString(PRODUCT_ID, null);
	}

	/**
	 * 상품 번호를 반환합니다.
	 *
	 * @return 상품 번호
	 */
	public String getSequence() {
		return jsonObject.isNull(PRODUCT_SEQ) ? null : jsonObject.optString(PRODUCT_SEQ, null);
	}

	/**
	 * 상품 이름을 반환합니다.
	 *
	 * @return 상품 이름
	 */
	public String getTitle() {
		return jsonObject.isNull(PRODUCT_NAME) ? null : jsonObject.optString(PRODUCT_NAME, null);
	}

	/**
	 * 상품 유형을 반환합니다.
	 *
	 * @return 상품 유형
	 */
	public String getType() {
		return jsonObject.isNull(PRODUCT_TYPE) ? null : jsonObject.optString(PRODUCT_TYPE, null);
	}

	@Override
	public int hashCode() {
		return jsonString.hashCode();
	}

	/**
	 * 해당 상품을 사용중인지를 확인합니다.
	 *
	 * @return 사용 여부(true:사용중, false:사용하지 않음)
	 */
	public boolean isActivated() {
		String usingStatus = jsonObject.isNull(USING_STATUS) ? null : jsonObject.optString(USING_STATUS, null);
		// Only "USE", in any letter case, counts as active. A missing key, null, or any other
		// value gives false.
		return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
	}

	/**
	 * JSON 형태의 문자열을 반환합니다.
	 *
	 * @return JSON 형태의 문자열
	 */
	public String toJsonString(int indentSpaces) {
		// On JSONException the stack trace is printed and null is returned, so callers must handle
		// null.
		try {
			return jsonObject.toString(indentSpaces);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String toString() {
		return "MobillProductDetails: " + jsonString;
	}
}

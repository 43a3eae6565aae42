/*
 * Builds the JSON body of a purchase reservation: product, type, price, currency, user, payload,
 * country and extras, each under its own key through MobillParams.put. getProductType reads the
 * type back from that same body.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

import java.util.Map;

public class ReservationParams extends MobillParams {

	private ReservationParams(JSONObject body) {
		super(body);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getProductType() {
		// Gives null when no type was set, through the optString fallback.
		return toJson().optString("productType", null);
	}

	public static class Builder {
		private final JSONObject body = new JSONObject();

		private Builder() {
		}

		public Builder setProductId(String productId) {
			put(body, "productId", productId);
			return this;
		}

		public Builder setProductType(String productType) {
			put(body, "productType", productType);
			return this;
		}

		public Builder setPrice(float price) {
			// The float is stored as a JSON number. NaN or an infinity makes putOpt throw
			// JSONException, which put turns into IllegalArgumentException.
			put(body, "price", price);
			return this;
		}

		public Builder setPriceCurrencyCode(String priceCurrencyCode) {
			// The code is sent under the key "currency", not under the setter's name.
			put(body, "currency", priceCurrencyCode);
			return this;
		}

		public Builder setUserId(String userId) {
			put(body, "userId", userId);
			return this;
		}

		public Builder setDeveloperPayload(String developerPayload) {
			put(body, "developerPayload", developerPayload);
			return this;
		}

		public Builder setCountryCode(String countryCode) {
			put(body, "countryCode", countryCode);
			return this;
		}

		/**
		 * Kept by the server with the purchase, and returned beside its fields.
		 */
		public Builder setExtras(Map<String, String> extras) {
			// The map becomes a nested JSON object; a null map is left out.
			put(body, "extras", extras);
			return this;
		}

		public ReservationParams build() {
			return new ReservationParams(body);
		}
	}
}

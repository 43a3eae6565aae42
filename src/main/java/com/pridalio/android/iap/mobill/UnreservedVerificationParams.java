/*
 * Builds the JSON body of a verification. Unlike ReservedVerificationParams, it has no payment
 * sequence. It adds price, currency, user and country beside the product id and the store's
 * purchase data and signature.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

public class UnreservedVerificationParams extends MobillParams {

	private UnreservedVerificationParams(JSONObject body) {
		super(body);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final JSONObject body = new JSONObject();

		private Builder() {
		}

		public Builder setProductId(String productId) {
			put(body, "productId", productId);
			return this;
		}

		public Builder setPurchaseData(String purchaseData) {
			put(body, "purchaseData", purchaseData);
			return this;
		}

		public Builder setPurchaseSignature(String purchaseSignature) {
			put(body, "purchaseSignature", purchaseSignature);
			return this;
		}

		public Builder setPrice(float price) {
			// NaN or an infinite price makes put throw IllegalArgumentException when the value is
			// set.
			put(body, "price", price);
			return this;
		}

		public Builder setPriceCurrencyCode(String priceCurrencyCode) {
			// The code is sent under the key "currency".
			put(body, "currency", priceCurrencyCode);
			return this;
		}

		public Builder setUserId(String userId) {
			put(body, "userId", userId);
			return this;
		}

		public Builder setCountryCode(String countryCode) {
			// A null country is skipped by putOpt, so the key stays absent or keeps its earlier
			// value.
			put(body, "countryCode", countryCode);
			return this;
		}

		public UnreservedVerificationParams build() {
			return new UnreservedVerificationParams(body);
		}
	}
}

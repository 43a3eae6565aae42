/*
 * Builds the JSON body that verifies a reserved purchase: product id, payment sequence, and the
 * store's purchase data and signature. Each value goes through MobillParams.put, which skips
 * nulls.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

public class ReservedVerificationParams extends MobillParams {

	private ReservedVerificationParams(JSONObject body) {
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

		public Builder setPaymentSequence(String paymentSequence) {
			// The sequence is sent under the shorter key "paymentSeq".
			put(body, "paymentSeq", paymentSequence);
			return this;
		}

		/**
		 * The store's purchase JSON, as the store gave it.
		 */
		public Builder setPurchaseData(String purchaseData) {
			// Stored as a JSON string, not parsed, so the server receives the store's text
			// unchanged inside the body.
			put(body, "purchaseData", purchaseData);
			return this;
		}

		public Builder setPurchaseSignature(String purchaseSignature) {
			put(body, "purchaseSignature", purchaseSignature);
			return this;
		}

		public ReservedVerificationParams build() {
			return new ReservedVerificationParams(body);
		}
	}
}

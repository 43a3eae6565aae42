/*
 * Carries the payment sequence, access token and optional headers for consuming a purchase. The
 * private constructor means instances come only from Builder.build(), which requires both strings
 * to be non-null and non-empty.
 */
package com.pridalio.android.iap.mobill;

import com.pridalio.android.util.Validate;

import java.util.Map;

@SuppressWarnings({"ALL", "WeakerAccess", "unused"})
public class ConsumptionParams {

	private final String paymentSequence;
	private final String accessToken;
	// Holds the caller's map reference; it is null when setHeaders was never called or was given
	// null.
	private final Map<String, String> headers;

	private ConsumptionParams(String paymentSequence, String accessToken, Map<String, String> headers) {
		this.paymentSequence = paymentSequence;
		this.accessToken = accessToken;
		this.headers = headers;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getPaymentSequence() {
		return paymentSequence;
	}

	public static class Builder {

		private String paymentSequence;
		private String accessToken;
		private Map<String, String> headers;

		/**
		 * Private, so newBuilder() is the only way to get a builder, and each call returns a fresh
		 * one with all fields unset.
		 */
		private Builder() {
		}

		public ConsumptionParams build() {
			Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");
			Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
			return new ConsumptionParams(paymentSequence, accessToken, headers);
		}

		public Builder setAccessToken(String accessToken) {
			this.accessToken = accessToken;
			return this;
		}

		public Builder setHeaders(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		public Builder setPaymentSequence(String paymentSequence) {
			this.paymentSequence = paymentSequence;
			return this;
		}
	}

}

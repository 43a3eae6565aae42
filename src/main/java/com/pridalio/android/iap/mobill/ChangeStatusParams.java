/*
 * Carries the status, access token and optional headers for a purchase status change request.
 * Callers fill a Builder with setters in any order, and build() checks the two required strings
 * before creating the immutable holder.
 */
package com.pridalio.android.iap.mobill;

import com.pridalio.android.util.Validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class ChangeStatusParams {

	/**
	 * Retained in source only, so these string constants serve compile-time checks; build()
	 * accepts any non-empty status string, not just these three.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PurchaseStatus {
		// 구매가 완료되지 않은 상태에서 결제창을 닫은 경우
		String USER_CLOSE = "USER_CLOSE";

		// 구매 검증이 완료된 후
		String VERIFY_COMPLETED = "VERIFY_COMPLETED";

		// 구매 예약 이후부터 구매 검증 이전 단계에서 에러가 발생한 경우
		String ITEM_FETCH_FAIL = "ITEM_FETCH_FAIL";
	}

	private final String purchaseStatus;
	private final String accessToken;
	/**
	 * Holds the same map reference the caller passed in, and may be null because build() does not
	 * check it.
	 */
	private final Map<String, String> headers;

	/**
	 * Package-private, so code in this package can create an instance without the builder's
	 * checks.
	 */
	ChangeStatusParams(String purchaseStatus, String accessToken, Map<String, String> headers) {
		this.purchaseStatus = purchaseStatus;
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

	public String getPurchaseStatus() {
		return purchaseStatus;
	}

	public static class Builder {

		private String purchaseStatus;
		private String accessToken;
		private Map<String, String> headers;

		private Builder() {
		}

		public ChangeStatusParams build() {
			Validate.notNullOrEmpty(purchaseStatus, "Purchase status cannot be null or empty.");
			Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
			return new ChangeStatusParams(purchaseStatus, accessToken, headers);
		}

		public Builder setAccessToken(String accessToken) {
			this.accessToken = accessToken;
			return this;
		}

		public Builder setHeaders(Map<String, String> headers) {
			this.headers = headers;
			return this;
		}

		public Builder setPurchaseStatus(String purchaseStatus) {
			this.purchaseStatus = purchaseStatus;
			return this;
		}
	}
}

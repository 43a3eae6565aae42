/*
 * Builds the JSON body of a query for one user's activated purchases, with the value stored
 * through MobillParams.put.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

public class QueryActivatedPurchasesParams extends MobillParams {

	private QueryActivatedPurchasesParams(JSONObject body) {
		super(body);
	}

	public static class Builder {
		private final JSONObject body = new JSONObject();

		public Builder setUserId(String userId) {
			put(body, "userId", userId);
			return this;
		}

		/**
		 * The built params hold the builder's own object, so a later setUserId call also changes
		 * them.
		 */
		public QueryActivatedPurchasesParams build() {
			return new QueryActivatedPurchasesParams(body);
		}
	}
}

/*
 * Builds the JSON body of a product-details query. The builder's constructor is private, so
 * newBuilder is the only way to get one.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

public class QueryProductDetailsParams extends MobillParams {

	private QueryProductDetailsParams(JSONObject body) {
		super(body);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final JSONObject body = new JSONObject();

		private Builder() {
		}

		/**
		 * True lists only the products in use; false lists every registered product.
		 */
		public Builder setActivated(boolean activated) {
			// The flag is stored as a JSON boolean; if it is never set, the key is absent from the
			// body.
			put(body, "activated", activated);
			return this;
		}

		/**
		 * The returned params share the builder's JSONObject rather than a copy.
		 */
		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(body);
		}
	}
}

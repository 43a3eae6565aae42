/*
 * Builds the JSON body of a subscription-status query for one user, which can also ask for expired
 * subscriptions. Each value is stored through MobillParams.put.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

public class QuerySubscriptionsStatusParams extends MobillParams {

	private QuerySubscriptionsStatusParams(JSONObject body) {
		super(body);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final JSONObject body = new JSONObject();

		private Builder() {
		}

		public Builder setUserId(String userId) {
			// putOpt skips a null value, so setUserId(null) leaves any earlier user id in place.
			put(body, "userId", userId);
			return this;
		}

		public Builder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
			// If this is never called, the key is absent rather than false.
			put(body, "includeExpiredSubscriptions", includeExpiredSubscriptions);
			return this;
		}

		public QuerySubscriptionsStatusParams build() {
			return new QuerySubscriptionsStatusParams(body);
		}
	}
}

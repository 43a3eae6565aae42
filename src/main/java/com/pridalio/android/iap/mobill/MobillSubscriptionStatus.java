/*
 * Reads a subscription purchase from the server's JSON. It keeps the object so the status name can
 * be read beside the fields that MobillPurchase reads from the same object.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONObject;

/**
 * A subscription purchase with its current status name (PURCHASED, EXPIRED, ...).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MobillSubscriptionStatus extends MobillPurchase {

	private static final String SUBSCRIPTION_STATUS = "subscriptionStatus";

	private final JSONObject jsonObject;

	/* package */ MobillSubscriptionStatus(JSONObject jsonObject) {
		super(jsonObject);
		this.jsonObject = jsonObject;
	}

	public String getSubscriptionStatus() {
		// isNull is checked first so that a JSON null gives null rather than a string; a missing
		// key also gives null through the fallback.
		return jsonObject.isNull(SUBSCRIPTION_STATUS) ? null : jsonObject.optString(SUBSCRIPTION_STATUS, null);
	}
}

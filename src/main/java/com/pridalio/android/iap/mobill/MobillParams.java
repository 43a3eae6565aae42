package com.pridalio.android.iap.mobill;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A request's parameters, kept as the JSON body that MobillClientImpl sends. A null value is left
 * out; a map becomes a JSON object.
 */
/* package */ class MobillParams {
	private final JSONObject body;

	MobillParams(JSONObject body) {
		this.body = body;
	}

	JSONObject toJson() {
		return body;
	}

	static void put(JSONObject body, String key, Object value) {
		try {
			body.putOpt(key, value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid value of " + key + ".", e);
		}
	}
}

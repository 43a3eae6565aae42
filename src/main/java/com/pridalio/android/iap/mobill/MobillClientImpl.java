/*
 * Each synchronous method sends its parameters through post and turns the returned result object
 * into model objects. Each Async twin runs that same method on a new thread and passes the
 * MobillResult and value to the listener on the UI thread. The host is chosen again on every
 * request, so changing the forced URL or the acceleration flag affects later calls without a new
 * client. Every failure reaches callers as MobillException: transport and empty-body failures with
 * code 10, JSON errors with 9 and server failures with the server's code.
 */
package com.pridalio.android.iap.mobill;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.util.UiThreadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The IAP server client over HTTP. Each operation POSTs its parameters, with the app key, store
 * code and package name, as JSON to one path, and reads the answer from the envelope that
 * MobillResponse parses: a failed header becomes a MobillException with the server's code and
 * message. MobillConfig's forced URL, when set, wins over the zone's host.
 */
/* package */ class MobillClientImpl implements MobillClient {

	// Hosts by zone. MobillConfig.setForcedUrl points the client at another server.
	private static final String ALPHA_URL = "https://alpha-api-iap.example";
	private static final String BETA_URL = "https://beta-api-iap.example";
	private static final String REAL_URL = "https://api-iap.example";
	private static final String REAL_ACCELERATED_URL = "https://global-api-iap.example";

	private static final int INVALID_RESPONSE = 9;
	private static final int NETWORK_ERROR = 10;

	private final String appKey;
	private final String storeCode;
	private final String packageName;
	private final ServiceZone serviceZone;
	/**
	 * volatile because the setter and the requests may run on different threads; async calls read
	 * it on their worker thread inside baseUrl.
	 */
	private volatile boolean accelerationDomain;

	/* package */ MobillClientImpl(String appKey, String storeCode, String packageName, ServiceZone serviceZone) {
		this.appKey = appKey;
		this.storeCode = storeCode;
		this.packageName = packageName;
		this.serviceZone = serviceZone;
	}

	private String baseUrl() {
		URL forcedUrl = MobillConfig.getForcedUrl();
		if (forcedUrl != null) {
			// Trailing slashes are stripped so the path, which starts with "/", joins without a
			// doubled slash: a forced URL ending "/v1//" gives ".../v1/products".
			return forcedUrl.toString().replaceAll("/+$", "");
		}
		// The acceleration flag matters only in the default branch; alpha and beta always use
		// their own host, and any other zone uses the real hosts.
		switch (serviceZone) {
			case ALPHA:
				return ALPHA_URL;
			case BETA:
				return BETA_URL;
			default:
				return accelerationDomain ? REAL_ACCELERATED_URL : REAL_URL;
		}
	}

	/**
	 * Returns the envelope's "result" object (empty when it has none).
	 */
	private JSONObject post(String path, MobillParams params) throws MobillException {
		final JSONObject body = params.toJson();
		try {
			// put replaces any value the params' JSON already holds under these three keys.
			body.put("appKey", appKey).put("storeCode", storeCode).put("packageName", packageName);
			DefaultHttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
					.setUrl(baseUrl() + path)
					.setMethod("POST")
					.addHeader("Content-Type", "application/json; charset=utf-8")
					.setBody(body.toString())
					.build(), DefaultHttpResponse.class);
			// A response without a body counts as a network error carrying the HTTP status, for
			// example "HTTP 502 without a body.".
			if (response.getBody() == null) {
				throw new MobillException(NETWORK_ERROR, "HTTP " + response.getCode() + " without a body.");
			}
			MobillResponse mobillResponse = new MobillResponse(response.getBody());
			if (mobillResponse.isFailure()) {
				throw new MobillException(mobillResponse.getResultCode(), mobillResponse.getResultMessage());
			}
			JSONObject result = mobillResponse.getRoot().optJSONObject("result");
			// A successful envelope with no "result" object yields an empty one, so list returns
			// empty lists instead of failing on null.
			return result != null ? result : new JSONObject();
		} catch (IOException e) {
			// The IOException is kept as the cause, and its message is added to the text.
			throw new MobillException(NETWORK_ERROR, "Failed to reach the IAP server: " + e.getMessage(), e);
		} catch (JSONException e) {
			throw new MobillException(INVALID_RESPONSE, "Invalid IAP server response: " + e.getMessage(), e);
		}
	}

	/**
	 * A missing key or a non-array value gives an empty list, so {"purchases": []} and {} both
	 * give no purchases.
	 */
	private static List<JSONObject> list(JSONObject result, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = result.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	private static List<MobillPurchase> purchases(JSONObject result) {
		List<MobillPurchase> purchases = new ArrayList<>();
		for (JSONObject purchase : list(result, "purchases")) {
			purchases.add(new MobillPurchase(purchase));
		}
		return purchases;
	}

	@Override
	public void changePurchaseStatus(ChangeStatusParams params) throws MobillException {
		// Sends only the status, access token and headers; a successful answer's result is
		// dropped, and a failure arrives as MobillException from post.
		JSONObject body = new JSONObject();
		MobillParams.put(body, "purchaseStatus", params.getPurchaseStatus());
		MobillParams.put(body, "accessToken", params.getAccessToken());
		MobillParams.put(body, "headers", params.getHeaders());
		post("/purchases/status", new MobillParams(body));
	}

	@Override
	public void consumePurchase(ConsumptionParams params) throws MobillException {
		JSONObject body = new JSONObject();
		// Identifies the purchase by its payment sequence and access token; nothing is returned on
		// success.
		MobillParams.put(body, "paymentSeq", params.getPaymentSequence());
		MobillParams.put(body, "accessToken", params.getAccessToken());
		MobillParams.put(body, "headers", params.getHeaders());
		post("/purchases/consume", new MobillParams(body));
	}

	@Override
	public List<MobillPurchase> queryActivatedPurchases(QueryActivatedPurchasesParams params) throws MobillException {
		return purchases(post("/purchases/activated", params));
	}

	@Override
	public List<MobillPurchase> queryConsumablePurchases(QueryConsumablePurchasesParams params) throws MobillException {
		return purchases(post("/purchases/consumable", params));
	}

	@Override
	public List<MobillProductDetails> queryProductDetails(QueryProductDetailsParams params) throws MobillException {
		List<MobillProductDetails> products = new ArrayList<>();
		for (JSONObject product : list(post("/products", params), "products")) {
			products.add(new MobillProductDetails(product));
		}
		return products;
	}

	@Override
	public List<MobillSubscriptionStatus> querySubscriptionsStatus(QuerySubscriptionsStatusParams params) throws MobillException {
		List<MobillSubscriptionStatus> statusList = new ArrayList<>();
		for (JSONObject status : list(post("/subscriptions/status", params), "subscriptions")) {
			statusList.add(new MobillSubscriptionStatus(status));
		}
		return statusList;
	}

	@Override
	public MobillReservation reservePurchase(ReservationParams params) throws MobillException {
		return new MobillReservation(post("/reservations", params));
	}

	@Override
	public MobillPurchase verifyReservedPurchase(ReservedVerificationParams params) throws MobillException {
		// Reserved and unreserved verification differ only in path and params type; both read the
		// verified purchase from the whole result object.
		return new MobillPurchase(post("/purchases/verify-reserved", params));
	}

	@Override
	public MobillPurchase verifyUnreservedPurchase(UnreservedVerificationParams params) throws MobillException {
		return new MobillPurchase(post("/purchases/verify-unreserved", params));
	}

	/**
	 * Call and Answer let all nine Async methods share one thread-and-callback routine; Call
	 * returns null for operations without a value.
	 */
	private interface Call<T> {
		T run() throws MobillException;
	}

	private interface Answer<T> {
		void accept(MobillResult result, T value);
	}

	/**
	 * Runs the call on a new thread and answers on the UI thread.
	 */
	private static <T> void async(final Call<T> call, final Answer<T> answer) {
		// Each call starts its own thread with no pool, so concurrent calls run in parallel.
		new Thread(() -> {
			MobillResult result;
			// Stays null on failure, so listeners get a null value together with a failed result.
			T value = null;
			try {
				value = call.run();
				// Code 0 is the success code here, as in IapResults.
				result = new MobillResult(0, "Success.");
			} catch (MobillException e) {
				// The listener receives the exception's own result, with either the server's code
				// or a local one.
				result = e.getResult();
			}
			final MobillResult finalResult = result;
			final T finalValue = value;
			UiThreadHelper.runOnUiThread(() -> answer.accept(finalResult, finalValue));
		}).start();
	}

	@Override
	public void changePurchaseStatusAsync(ChangeStatusParams params, ChangeStatusFinishedListener listener) {
		// The call returns null and the answer drops it, passing the listener only the result.
		async(() -> { changePurchaseStatus(params); return null; }, (result, value) -> listener.onChangeStatusFinished(result));
	}

	@Override
	public void consumePurchaseAsync(ConsumptionParams params, ConsumeResponseListener listener) {
		async(() -> { consumePurchase(params); return null; }, (result, value) -> listener.onConsumeResponse(result));
	}

	@Override
	public void queryActivatedPurchasesAsync(QueryActivatedPurchasesParams params, PurchasesResponseListener listener) {
		async(() -> queryActivatedPurchases(params), listener::onPurchasesResponse);
	}

	@Override
	public void queryConsumablePurchasesAsync(QueryConsumablePurchasesParams params, PurchasesResponseListener listener) {
		async(() -> queryConsumablePurchases(params), listener::onPurchasesResponse);
	}

	@Override
	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		async(() -> queryProductDetails(params), listener::onProductDetailsResponse);
	}

	@Override
	public void querySubscriptionsStatusAsync(QuerySubscriptionsStatusParams params, SubscriptionsStatusResponseListener listener) {
		async(() -> querySubscriptionsStatus(params), listener::onSubscriptionsStatusResponse);
	}

	@Override
	public void reservePurchaseAsync(ReservationParams params, ReserveFinishedListener listener) {
		async(() -> reservePurchase(params), listener::onReserveFinished);
	}

	@Override
	public void verifyReservedPurchaseAsync(ReservedVerificationParams params, VerifyResponseListener listener) {
		async(() -> verifyReservedPurchase(params), listener::onVerifyResponse);
	}

	@Override
	public void verifyUnreservedPurchaseAsync(UnreservedVerificationParams params, VerifyResponseListener listener) {
		async(() -> verifyUnreservedPurchase(params), listener::onVerifyResponse);
	}

	@Override
	public void setEnabledAccelerationDomain(boolean enabled) {
		// baseUrl reads this again on every request, so later calls use the new host; it has no
		// effect in the alpha or beta zone or while a forced URL is set.
		this.accelerationDomain = enabled;
	}

	@Override
	public boolean isEnabledAccelerationDomain() {
		return accelerationDomain;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public ServiceZone getServiceZone() {
		return serviceZone;
	}

	@Override
	public String getStoreCode() {
		return storeCode;
	}
}

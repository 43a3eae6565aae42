/*
 * Robolectric tests that drive ToastGbIap as a game would, against an IapServer and
 * BillingStandIn. startServer registers four products on the server but stocks only three in the
 * store, which gives both valid and invalid products. setUp initializes the store module against
 * the server's URL for user1. Each request helper passes a callback that fills an AtomicReference
 * with an Answer, and await polls until it is set or fails on timeout. Tests arrange store state
 * beforehand: payNextFlow makes the next purchase flow pay, and own(storePurchase(...)) puts a
 * purchase in the store outside any flow.
 */
package com.pridalio.android.toastgb.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.iap.ToastIapConfiguration;
import com.pridalio.android.iap.google.legacy.PurchaseLogDatabase;
import com.pridalio.android.iap.mobill.MobillConfig;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.logger.LoggerTestSupport.Condition;
import com.pridalio.stubs.IapServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.iap.toastgb.adapter.base.SubscriptionStatus;

/**
 * The purchase SDK as a game drives it, against the billing stand-in (unpaid unless a test pays)
 * and the IAP server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastGbIapTest {
    /**
     * Package-visible so other tests in this package can use the same key.
     */
    static final String APP_KEY = "iap-app-key";
    /**
     * Set as the SDK user in setUp; purchases made during a test are expected to carry it as their
     * user id.
     */
    static final String USER = "user1";

    private IapServer server;
    private Activity activity;

    /** The answers of one request: store code, result and data. */
    static class Answer<T> {
        /**
         * Left null by the consumable, activated and subscription helpers, whose callbacks do not
         * pass a store code on.
         */
        final String storeCode;
        final ToastGbIapResult result;
        final T data;
        /**
         * Filled only by productDetails; every other helper passes null.
         */
        final T invalid;

        Answer(String storeCode, ToastGbIapResult result, T data, T invalid) {
            this.storeCode = storeCode;
            this.result = result;
            this.data = data;
            this.invalid = invalid;
        }
    }

    /**
     * Tests read the address back with getUrl. The server is given BillingStandIn's public key
     * along with the products. The store then gets only three products: "unlisted" is on the
     * server but not in the store, and "retired" is in the store but has status STOP. Together
     * these give the invalid list "retired,unlisted".
     */
    static IapServer startServer(String appKey) throws Exception {
        IapServer server = new IapServer(0);
        server.addApp(appKey, new JSONArray()
                .put(product("gem10", "1", "CONSUMABLE", "USE"))
                .put(product("vip", "2", "AUTO_RENEWABLE", "USE"))
                .put(product("retired", "3", "CONSUMABLE", "STOP"))
                .put(product("unlisted", "4", "CONSUMABLE", "USE")), BillingStandIn.publicKey());
        // Clears products and purchases left by an earlier test before stocking the store again.
        BillingStandIn.reset();
        storeProduct("gem10", "inapp", 1990000);
        storeProduct("vip", "subs", 4990000);
        storeProduct("retired", "inapp", 990000);
        return server;
    }

    public static JSONObject product(String id, String seq, String type, String status) throws Exception {
        return new JSONObject().put("productId", id).put("productSeq", seq).put("productName", id + " name")
                .put("productType", type).put("usingStatus", status);
    }

    /**
     * The display price is derived from the micros, so 1990000 becomes 1.99f and the price string
     * "$1.99". priceAmountMicros keeps the exact long that the facade test reads back.
     */
    public static void storeProduct(String id, String type, long micros) throws Exception {
        BillingStandIn.addProduct(new SkuDetails(new JSONObject().put("productId", id).put("type", type)
                .put("title", id + " title").put("description", id + " description")
                .put("price", "$" + micros / 1000000f).put("priceAmountMicros", micros)
                .put("priceCurrencyCode", "USD").toString()));
    }

    /** A purchase made outside a purchase flow. */
    static Purchase storePurchase(String productId, String token, String developerPayload) throws Exception {
        // orderId is "GPA." plus the token, so token-4 gives payment id "GPA.token-4". putOpt
        // leaves out developerPayload when it is null, and BillingStandIn signs the JSON.
        return BillingStandIn.signed(new JSONObject().put("orderId", "GPA." + token).put("productId", productId)
                .put("purchaseToken", token).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseTime", System.currentTimeMillis())
                .putOpt("developerPayload", developerPayload));
    }

    /**
     * Uses the same orderId pattern as storePurchase, so paying with token-1 gives payment id
     * "GPA.token-1".
     */
    public static void payNextFlow(String token) throws Exception {
        BillingStandIn.payNextFlow(new JSONObject().put("orderId", "GPA." + token).put("purchaseToken", token)
                .put("purchaseTime", System.currentTimeMillis()));
    }

    /**
     * LoggerTestSupport.await returns false on timeout; this turns that into a failed "Timed out."
     * assertion.
     */
    static void await(Condition condition) {
        assertTrue("Timed out.", LoggerTestSupport.await(condition));
    }

    /**
     * Polls until the callback has stored an answer, then returns it.
     */
    static <T> Answer<T> await(AtomicReference<Answer<T>> answer) throws InterruptedException {
        await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Forced to the test server's URL whatever the zone. Tests call this again to reinitialize
     * with another app key or store code, and an unknown store code makes build or initialize
     * throw.
     */
    private void initialize(String appKey, String... storeCodes) throws Exception {
        ToastGbIapConfiguration.Builder builder = ToastGbIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey(appKey)
                .setServiceZone(ToastGbServiceZone.REAL)
                .setForcedUrl(server.getUrl());
        for (String storeCode : storeCodes) {
            builder.addStore(storeCode);
        }
        ToastGbIap.initialize(builder.build());
    }

    @Before
    public void setUp() throws Exception {
        LoggerTestSupport.start();
        ToastSdk.setUserId(USER);
        server = startServer(APP_KEY);
        initialize(APP_KEY, ToastGbStoreCode.GOOGLE_PLAY_STORE);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Queued behind the user's login that setup starts, so each test begins after it.
        consumablePurchases();
    }

    @After
    public void tearDown() throws Exception {
        // Runs main-thread work still queued from the test while the server is up, so it does not
        // run after stop.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private Answer<ToastGbIapPurchase> purchase(String productId, String gamebasePayload) throws Exception {
        AtomicReference<Answer<ToastGbIapPurchase>> answer = new AtomicReference<>();
        ToastGbIap.purchase(activity, "GG", ToastGbIapPurchaseFlowParams.newBuilder()
                .setProductId(productId).setGamebasePayload(gamebasePayload).build(),
                (storeCode, result, purchase) -> answer.set(new Answer<>(storeCode, result, purchase, null)));
        // Answers only through the callback; "GG" names the store module initialized in setUp.
        return await(answer);
    }

    private Answer<List<ToastGbIapPurchase>> consumablePurchases() throws Exception {
        AtomicReference<Answer<List<ToastGbIapPurchase>>> answer = new AtomicReference<>();
        ToastGbIap.requestConsumablePurchases(activity, "GG",
                (storeCode, result, purchases) -> answer.set(new Answer<>(null, result, purchases, null)));
        return await(answer);
    }

    private Answer<List<ToastGbIapProduct>> productDetails() throws Exception {
        AtomicReference<Answer<List<ToastGbIapProduct>>> answer = new AtomicReference<>();
        ToastGbIap.requestProductDetails(activity, "GG",
                (storeCode, result, products, invalid) -> answer.set(new Answer<>(storeCode, result, products, invalid)));
        return await(answer);
    }

    /**
     * Joins product ids with commas and no leading separator, so [gem10, vip] gives "gem10,vip"
     * and an empty list gives "".
     */
    private static String ids(List<ToastGbIapProduct> products) {
        StringBuilder ids = new StringBuilder();
        for (ToastGbIapProduct product : products) {
            ids.append(ids.length() > 0 ? "," : "").append(product.getProductId());
        }
        return ids.toString();
    }

    @Test
    public void initializeSetsUpTheStoreModuleAgainstTheConfiguredServer() {
        assertTrue(ToastGbIap.isInitialized());
        // The lowercase "gg" here and "GG" elsewhere are expected to reach the same module.
        assertTrue(ToastGbIap.getModule("gg").isInitialized());
        assertEquals(server.getUrl(), MobillConfig.getForcedUrl().toString());
    }

    @Test
    public void productDetailsSplitIntoStoreDetailsAndInvalidProducts() throws Exception {
        Answer<List<ToastGbIapProduct>> answer = productDetails();

        assertTrue(answer.result.isSuccess());
        assertEquals("GG", answer.storeCode);
        assertEquals("gem10,vip", ids(answer.data));
        ToastGbIapProduct gem = answer.data.get(0);
        assertEquals("1", gem.getProductSeq());
        // 1990000 micros from storeProduct come back as 1.99.
        assertEquals(1.99f, gem.getPrice(), 0.001f);
        assertEquals("USD", gem.getCurrency());
        assertEquals("gem10 title", gem.getLocalizedTitle());
        // Not on sale, or not in the store.
        assertEquals("retired,unlisted", ids(answer.invalid));
    }

    @Test
    public void purchaseFlowAnswersUnpaidByDefault() throws Exception {
        Answer<ToastGbIapPurchase> answer = purchase("gem10", null);

        assertEquals("GG", answer.storeCode);
        // Code 1 is the answer an unpaid flow gives, which later tests also rely on.
        assertEquals(1, answer.result.getCode());
        assertNull(answer.data);
        assertTrue(BillingStandIn.owned().isEmpty());
        assertFalse(ToastGbIap.getPurchaseInProgress().get());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndDelivered() throws Exception {
        payNextFlow("token-1");

        Answer<ToastGbIapPurchase> answer = purchase("gem10", "{\"gamebaseProductId\":\"g1\"}");

        assertTrue(answer.result.getMessage(), answer.result.isSuccess());
        assertEquals("gem10", answer.data.getProductId());
        assertEquals(USER, answer.data.getUserId());
        assertEquals("GPA.token-1", answer.data.getPaymentId());
        assertEquals("{\"gamebaseProductId\":\"g1\"}", answer.data.getGamebasePayload());
        // Consumed in the store, and confirmed to the server.
        assertTrue(BillingStandIn.owned().isEmpty());
        // The consumed purchase is then listed by the server with the same payment sequence, which
        // shows the server recorded it.
        assertEquals(answer.data.getPaymentSequence(), consumablePurchases().data.get(0).getPaymentSequence());
    }

    @Test
    public void purchaseUpdatesWithoutAPendingPurchaseGoToTheUpdatedListener() throws Exception {
        AtomicReference<ToastGbIapPurchaseResult> updated = new AtomicReference<>();
        ToastGbIap.setPurchaseUpdatedListener((storeCode, result) -> updated.set(result));
        payNextFlow("token-2");

        // Going to the module directly bypasses ToastGbIap.purchase, so no callback waits for this
        // result, and it goes to the purchase updated listener.
        ToastGbIap.getModule("GG").launchPurchaseFlow(activity,
                ToastGbIapPurchaseFlowParams.newBuilder().setProductId("vip").build());
        await(() -> updated.get() != null);
        // The listener is set through a static setter, so it is cleared before a later test's
        // updates could reach it.
        ToastGbIap.setPurchaseUpdatedListener(null);

        assertTrue(updated.get().isSuccess());
        assertEquals("vip", updated.get().getPurchase().getProductId());
        // A subscription is acknowledged, not consumed.
        assertTrue(BillingStandIn.owned().get(0).isAcknowledged());
    }

    @Test
    public void activatedPurchasesProcessOwnedSubscriptionsFirst() throws Exception {
        // The subscription is already owned before the request, so the request processes it first
        // and reports it with a future expiry.
        BillingStandIn.own(storePurchase("vip", "token-3", null));
        AtomicReference<Answer<List<ToastGbIapPurchase>>> answer = new AtomicReference<>();

        ToastGbIap.requestActivatedPurchases(activity, "GG",
                (storeCode, result, purchases) -> answer.set(new Answer<>(null, result, purchases, null)));
        List<ToastGbIapPurchase> purchases = await(answer).data;

        assertEquals(1, purchases.size());
        assertEquals("vip", purchases.get(0).getProductId());
        assertEquals(USER, purchases.get(0).getUserId());
        assertTrue(purchases.get(0).getExpiryTime() > System.currentTimeMillis());
    }

    @Test
    public void consumablePurchasesFinishOwnedPurchasesFirst() throws Exception {
        BillingStandIn.own(storePurchase("gem10", "token-4", null));

        List<ToastGbIapPurchase> purchases = consumablePurchases().data;

        assertEquals(1, purchases.size());
        assertEquals("GPA.token-4", purchases.get(0).getPaymentId());
        assertEquals(1.99f, purchases.get(0).getPrice(), 0.001f);
        // The owned consumable was consumed during the request, and its price came from the
        // store's 1990000 micros.
        assertTrue(BillingStandIn.owned().isEmpty());
    }

    @Test
    public void subscriptionsStatusListsActiveSubscriptions() throws Exception {
        payNextFlow("token-5");
        assertTrue(purchase("vip", null).result.isSuccess());
        AtomicReference<Answer<List<SubscriptionStatus>>> answer = new AtomicReference<>();

        ToastGbIap.requestSubscriptionsStatus(activity, "GG",
                (storeCode, result, statusList) -> answer.set(new Answer<>(null, result, statusList, null)));
        List<SubscriptionStatus> statusList = await(answer).data;

        assertEquals(1, statusList.size());
        assertEquals("vip", statusList.get(0).getProductId());
        // Status code 0 with description PURCHASED is what an active subscription reports.
        assertEquals(0, statusList.get(0).getStatusCode());
        assertEquals("PURCHASED", statusList.get(0).getStatusDescription());
    }

    @Test
    public void userChangeReprocessesPendingPurchasesForTheNewUser() throws Exception {
        BillingStandIn.own(storePurchase("gem10", "token-6", null));

        ToastSdk.setUserId("user2");
        // Switching the user makes the SDK process the owned purchase again; the store emptying
        // shows that it was consumed.
        await(() -> BillingStandIn.owned().isEmpty());

        List<ToastGbIapPurchase> purchases = consumablePurchases().data;
        assertEquals(1, purchases.size());
        assertEquals("user2", purchases.get(0).getUserId());
    }

    @Test
    public void legacyPurchaseRecordsAreProcessedAndRemoved() throws Exception {
        PurchaseLogDatabase database = new PurchaseLogDatabase(RuntimeEnvironment.getApplication());
        database.createTable();
        // The legacy payload is Base64 JSON holding userSession.userId; NO_WRAP keeps it on one
        // line.
        String payload = Base64.encodeToString(new JSONObject().put("userSession", new JSONObject()
                .put("userId", USER)).toString().getBytes(), Base64.NO_WRAP);
        Purchase legacy = storePurchase("gem10", "token-7", payload);
        database.insertPurchase("9001", legacy.getOriginalJson(), legacy.getSignature(), "gem10", USER, "GG", "PURCHASED",
                String.valueOf(System.currentTimeMillis()));

        List<ToastGbIapPurchase> purchases = consumablePurchases().data;

        assertEquals(1, purchases.size());
        assertEquals("GPA.token-7", purchases.get(0).getPaymentId());
        // After processing, the legacy record is removed from the database.
        assertTrue(database.getPurchases().isEmpty());
    }

    @Test
    public void purchaseBeforeInitializeFailsWithoutBlockingLaterPurchases() throws Exception {
        // Disposing the modules and clearing the container puts the SDK back in its uninitialized
        // state.
        ToastGbIap.disposeModules(ToastGbIap.moduleContainer);
        ToastGbIap.moduleContainer = null;

        assertThrows(IllegalStateException.class, () -> purchase("gem10", null));

        initialize(APP_KEY, "GG");
        // Code 1, the unpaid answer, shows that the refused attempt left no purchase marked in
        // progress.
        assertEquals(1, purchase("gem10", null).result.getCode());
    }

    @Test
    public void secondPurchaseWhileOneIsPendingIsRefused() throws Exception {
        AtomicReference<ToastGbIapResult> first = new AtomicReference<>();
        ToastGbIapPurchaseFlowParams params = ToastGbIapPurchaseFlowParams.newBuilder().setProductId("gem10").build();
        // Not awaited, so this purchase is still pending when the second call is made.
        ToastGbIap.purchase(activity, "GG", params, (storeCode, result, purchase) -> first.set(result));

        assertThrows(ToastGbInProgressException.class,
                () -> ToastGbIap.purchase(activity, "GG", params, (storeCode, result, purchase) -> fail()));

        await(() -> first.get() != null);
        // The first purchase still finishes normally, unpaid.
        assertEquals(1, first.get().getCode());
    }

    @Test
    public void storeWithoutAServiceIsRefusedAtInitialize() {
        assertThrows(IllegalArgumentException.class, () -> initialize(APP_KEY, "ONESTORE"));
    }

    @Test
    public void serverErrorCodeReachesTheListener() throws Exception {
        // Reinitializes with a key the server does not know, so every request fails on the server.
        initialize("unknown-app-key", "GG");

        Answer<List<ToastGbIapProduct>> answer = productDetails();

        // The server's error code reaches the listener unchanged, and neither product list is set.
        assertEquals(IapServer.UNKNOWN_APP, answer.result.getCode());
        assertNull(answer.data);
        assertNull(answer.invalid);
    }
    @Test
    public void toastIapFacadeInitializesAndQueriesProductDetails() throws Exception {
        // An app key of its own: the facade's service stays for the rest of the run.
        server.addApp("facade-app-key", new JSONArray().put(product("gem10", "1", "CONSUMABLE", "USE")),
                BillingStandIn.publicKey());
        ToastIap.initialize(ToastIapConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setAppKey("facade-app-key").setStoreCode("GG").build());
        AtomicReference<List<IapProductDetails>> details = new AtomicReference<>();

        ToastIap.queryProductDetails(activity, (result, productDetails, invalidProducts) -> details.set(productDetails));
        await(() -> details.get() != null);

        assertTrue(ToastIap.isInitialized());
        assertEquals(1, details.get().size());
        assertEquals("gem10 title", details.get().get(0).getProductTitle());
        // The facade reports the raw micros, where ToastGbIapProduct.getPrice gives 1.99.
        assertEquals(1990000, details.get().get(0).getPriceAmountMicros());
    }
}

/*
 * Exercises Gamebase.Purchase and Gamebase.Analytics after a guest login. The first setUp starts
 * the IAP server, registers two products in it and in the platform server, and initializes
 * Gamebase; each setUp then points the IAP URL meta-data at that server, resets billing and the
 * store products, and logs in. Tests buy, list, switch the store code, receive a store broadcast,
 * send analytics and check refusals. initializeAgain reinitializes after a test changes the
 * server's launching. @After issues one last product query so the purchase SDK's queued tasks
 * finish before Robolectric drops the main looper.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.logger.LoggerTestSupport.metaData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.logger.LoggerTestSupport;
import com.pridalio.android.toastgb.iap.ToastGbIap;
import com.pridalio.android.toastgb.iap.ToastGbIapTest;
import com.pridalio.stubs.IapServer;
import com.pridalio.stubs.LogCollectorServer;
import com.pridalio.stubs.gamebase.GamebaseServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The purchase bridge and analytics as a game calls them, after a guest login, against the
 * platform server, the IAP server and the billing stand-ins (unpaid unless a test pays).
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    /**
     * The IAP app key APP_ID plus "-iap" is the one the launching gives for "iap".
     */
    private static final String IAP_APP_KEY = GamebaseTestSupport.APP_ID + "-iap";

    /**
     * Static so one IAP server serves every test in the class; it is created on the first setUp.
     */
    private static IapServer iapServer;
    /** Whether this class has initialized Gamebase: the purchase SDK is one per process. */
    private static boolean initialized;

    private GamebaseServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = GamebaseTestSupport.server();
        if (iapServer == null) {
            iapServer = new IapServer(0);
            // gem10 is consumable and vip auto-renewable, both in use, and receipts are checked
            // against BillingStandIn's public key.
            iapServer.addApp(IAP_APP_KEY, new JSONArray()
                    .put(ToastGbIapTest.product("gem10", "1", "CONSUMABLE", "USE"))
                    .put(ToastGbIapTest.product("vip", "2", "AUTO_RENEWABLE", "USE")), BillingStandIn.publicKey());
            // The platform lists gem10 as gb.gem10, active, and vip as gb.vip, inactive; the item
            // list test reads these back.
            server.purchase.products.put(GamebaseTestSupport.APP_ID, Arrays.asList(
                    gamebaseProduct("gem10", "gb.gem10", true), gamebaseProduct("vip", "gb.vip", false)));
        }
        metaData(RuntimeEnvironment.getApplication()).putString("com.pridalio.iap.api.url", iapServer.getUrl());
        // Billing is reset each test, then gem10 is added as an "inapp" product and vip as "subs",
        // both at the same price value.
        BillingStandIn.reset();
        ToastGbIapTest.storeProduct("gem10", "inapp", 1990000);
        ToastGbIapTest.storeProduct("vip", "subs", 1990000);
        activity = GamebaseTestSupport.activity();
        // Initialize runs only on the first setUp; later tests reuse the purchase SDK and only log
        // in again.
        if (!initialized) {
            GamebaseTestSupport.initialize(GamebaseTestSupport.configuration(GamebaseTestSupport.APP_ID).build());
            initialized = true;
        }
        GamebaseTestSupport.login(activity, true);
    }

    @After
    public void letThePurchaseSdkFinish() {
        // Robolectric drops what is left on the main looper when a test ends, and the purchase
        // SDK's tasks (one at a time) wait on it: a last query answers once those before it ended.
        final AtomicBoolean answered = new AtomicBoolean();
        // The query goes to store "GG"; await's result is asserted, so a query that never answers
        // fails the test.
        ToastGbIap.requestProductDetails(activity, "GG", (storeCode, result, products, invalid) -> answered.set(true));
        assertTrue(LoggerTestSupport.await(answered::get));
    }

    /** Initializes again with the server's launching as it is now. */
    private void initializeAgain() throws IOException {
        // Reinitializing replaces the module container, so the wait ends once it differs from the
        // one kept here.
        final Object modules = ToastGbIap.moduleContainer;
        GamebaseTestSupport.initialize(GamebaseTestSupport.configuration(GamebaseTestSupport.APP_ID).build());
        // The purchase SDK starts again on the main thread; later tests use it.
        assertTrue(LoggerTestSupport.await(() -> ToastGbIap.moduleContainer != modules));
    }

    private static JSONObject gamebaseProduct(String marketItemId, String id, boolean active) throws Exception {
        // gamebaseProduct("vip", "gb.vip", false) gives marketItemId vip, gamebaseProductId
        // gb.vip, name "gb.vip name" and isActive false.
        return new JSONObject().put("marketItemId", marketItemId).put("gamebaseProductId", id)
                .put("gamebaseProductName", id + " name").put("isActive", active);
    }

    private static List<String> marketItemIds(List<PurchasableItem> items) {
        List<String> ids = new ArrayList<>();
        for (PurchasableItem item : items) {
            // Joins each item as market id, product id and active flag, giving
            // "gem10/gb.gem10/true", so lists compare as strings.
            ids.add(item.getMarketItemId() + "/" + item.getGamebaseProductId() + "/" + item.isActive());
        }
        return ids;
    }

    @Test
    public void itemListsJoinTheConsoleAndTheStore() {
        Result<List<PurchasableItem>> all = new Result<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, all);
        assertNull(all.await().error);
        // The console list keeps the inactive vip; only the active gem10 is purchasable, with item
        // seq 1.
        assertEquals(Arrays.asList("gem10/gb.gem10/true", "vip/gb.vip/false"), marketItemIds(all.data));

        Result<List<PurchasableItem>> purchasable = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, purchasable);
        assertNull(purchasable.await().error);
        assertEquals(Arrays.asList("gem10/gb.gem10/true"), marketItemIds(purchasable.data));
        assertEquals(1L, purchasable.data.get(0).getItemSeq());
    }

    @Test
    public void purchaseByItemSeqIsCanceledUnpaidAndGivesAReceiptWhenPaidThenIsNotConsumed() throws Exception {
        Result<PurchasableReceipt> unpaid = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1L, unpaid);
        // With nothing paid, the purchase ends with code 4002.
        assertEquals(4002, unpaid.await().error.getCode());

        // The next purchase flow pays, with the purchase token "token-seq".
        ToastGbIapTest.payNextFlow("token-seq");
        Result<PurchasableReceipt> paid = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1L, paid);
        assertNull(paid.await().error);
        assertEquals("gem10", paid.data.getMarketItemId());
        assertEquals(1L, paid.data.getItemSeq());
        final String userId = Gamebase.getUserID();
        final String paymentSeq = paid.data.getPaymentSeq();
        // Analytics tells the server that the purchase is complete.
        assertTrue(LoggerTestSupport.await(() -> server.purchase.completedPayments
                .getOrDefault(userId, new ArrayList<>()).contains(paymentSeq)));

        // gem10 is consumable and not yet consumed, so it is listed by its payment seq; the retry
        // finds nothing, leaving both of its lists empty.
        Result<List<PurchasableReceipt>> notConsumed = new Result<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
        assertNull(notConsumed.await().error);
        assertEquals(paymentSeq, notConsumed.data.get(0).getPaymentSeq());

        Result<PurchasableRetryTransactionResult> retry = new Result<>();
        Gamebase.Purchase.requestRetryTransaction(activity, retry);
        assertNull(retry.await().error);
        assertTrue(retry.data.getSuccessList().isEmpty() && retry.data.getFailList().isEmpty());
    }

    @Test
    public void purchaseByProductIdWithPayloadIsActivated() throws Exception {
        ToastGbIapTest.payNextFlow("token-vip");
        Result<PurchasableReceipt> paid = new Result<>();
        // Bought by product id with the payload "level-7", which the receipt returns.
        Gamebase.Purchase.requestPurchase(activity, "gb.vip", "level-7", paid);
        assertNull(paid.await().error);
        assertEquals("vip", paid.data.getMarketItemId());
        assertEquals("gb.vip", paid.data.getGamebaseProductId());
        assertEquals("level-7", paid.data.getPayload());

        Result<List<PurchasableReceipt>> activated = new Result<>();
        Gamebase.Purchase.requestActivatedPurchases(activity, activated);
        assertNull(activated.await().error);
        assertEquals(paid.data.getPaymentSeq(), activated.data.get(0).getPaymentSeq());

        Result<PurchasableReceipt> unknown = new Result<>();
        // An id the platform does not list ends with SERVER_ERROR.
        Gamebase.Purchase.requestPurchase(activity, "gb.none", unknown);
        assertEquals(GamebaseError.SERVER_ERROR, unknown.await().error.getCode());
    }

    @Test
    public void secondPurchaseWhileOneIsInProgressIsRefused() {
        Result<PurchasableReceipt> first = new Result<>();
        Result<PurchasableReceipt> second = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, 1L, first);
        // Neither purchase is paid, so one ends with 4002 and the other with 4003; comparing sets
        // ignores which is which.
        Gamebase.Purchase.requestPurchase(activity, 1L, second);
        // Either may reach the store first; the other is refused while it runs.
        assertEquals(new HashSet<>(Arrays.asList(4002, 4003)),
                new HashSet<>(Arrays.asList(first.await().error.getCode(), second.await().error.getCode())));
    }

    @Test
    public void storeCodeInLaunchingIsTakenAndOtherCodesAreRefused() throws Exception {
        // A code the launching does not list is ignored and the store stays "GG".
        Gamebase.Purchase.setStoreCode("XX");
        assertEquals("GG", Gamebase.Purchase.getStoreCode());
        // With ONESTORE added to the launching's stores and Gamebase reinitialized, the code is
        // taken by Gamebase and by the IAP module; finally puts both back.
        server.app(GamebaseTestSupport.APP_ID).stores.put("ONESTORE", "onestore-app");
        try {
            initializeAgain();
            Gamebase.Purchase.setStoreCode("ONESTORE");
            assertEquals("ONESTORE", Gamebase.Purchase.getStoreCode());
            assertEquals("ONESTORE", GamebaseCore.getInstance().getToastIap().getStoreCode());
        } finally {
            Gamebase.Purchase.setStoreCode("GG");
            server.app(GamebaseTestSupport.APP_ID).stores.remove("ONESTORE");
        }
    }

    @Test
    public void storeBroadcastSendsTheLatestPromoAsPurchaseUpdated() throws Exception {
        final List<GamebaseEventMessage> events = new ArrayList<>();
        GamebaseEventHandler handler = events::add;
        Gamebase.addEventHandler(handler);
        try {
            // A redeemed promo code is a store purchase with no order id.
            BillingStandIn.own(BillingStandIn.signed(new JSONObject().put("productId", "gem10")
                    .put("purchaseToken", "token-promo").put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseTime", System.currentTimeMillis())));
            // The store's purchases-updated broadcast makes the handler receive a purchaseUpdated
            // event whose receipt has purchaseType "Promo" for gem10.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
            assertTrue(LoggerTestSupport.await(() -> !events.isEmpty()));
            assertEquals("purchaseUpdated", events.get(0).category);
            JSONObject receipt = new JSONObject(events.get(0).data);
            assertEquals("Promo", receipt.getString("purchaseType"));
            assertEquals("gem10", receipt.getString("marketItemId"));
        } finally {
            Gamebase.removeEventHandler(handler);
        }
    }

    @Test
    public void analyticsSendsUserDataAndLevelUpOfTheUser() {
        final String userId = Gamebase.getUserID();
        // User level 5 is sent as user data; the level-up to 6 is then recorded and also raises
        // the stored user level to 6.
        Gamebase.Analytics.setGameUserData(new GameUserData(5));
        assertTrue(LoggerTestSupport.await(() -> server.purchase.userData.containsKey(userId)
                && server.purchase.userData.get(userId).optInt("userLevel") == 5));
        Gamebase.Analytics.traceLevelUp(new LevelUpData(6));
        assertTrue(LoggerTestSupport.await(() -> server.purchase.levelUps.containsKey(userId)));
        assertEquals(6, server.purchase.levelUps.get(userId).get(0).optInt("userLevel"));
        assertEquals(6, server.purchase.userData.get(userId).optInt("userLevel"));
    }

    @Test
    public void purchaseNeedsALoginAndAnInitializedGamebase() throws Exception {
        // Once logged out, listing unconsumed purchases fails with code 2.
        GamebaseTestSupport.logout(activity);
        Result<List<PurchasableReceipt>> loggedOut = new Result<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, loggedOut);
        assertEquals(2, loggedOut.await().error.getCode());

        // Before initialize there is no purchase module.
        GamebaseTestSupport.withoutCoreField("toastIap", () -> {
            Result<List<PurchasableReceipt>> uninitialized = new Result<>();
            Gamebase.Purchase.requestActivatedPurchases(activity, uninitialized);
            assertEquals(GamebaseError.NOT_INITIALIZED, uninitialized.await().error.getCode());
        });
    }

    @Test
    public void internalReportSendsTheLoginToTheLogCollectorWhenTheStabilityIsOn() throws Exception {
        LogCollectorServer collector = GamebaseTestSupport.logCollector();
        // The collector accepts the "stability-key" app, and the launching's stability settings
        // turn collection on at DEBUG level.
        collector.addApp("stability-key", null);
        Map<String, Object> stability = new HashMap<>();
        stability.put("appKey", "stability-key");
        // Below the bundled default's version, so a later launching without it turns it off again.
        stability.put("appKeyVersion", 0);
        stability.put("useFlag", true);
        stability.put("logLevel", "DEBUG");
        server.app(GamebaseTestSupport.APP_ID).stability = stability;
        try {
            initializeAgain();
            // Other tests' runs may have left the session logged out: only the fresh login counts.
            GamebaseTestSupport.login(activity, false);
            GamebaseTestSupport.login(activity, true);

            // The fresh login reaches the collector as a "LOGIN" message of logType Login with the
            // guest IdP under the stability app key.
            JSONObject log = collector.awaitLog("logMessage", "LOGIN", 10000);
            assertEquals("Login", log.getString("logType"));
            assertEquals("guest", log.getString("GBLoginIDP"));
            assertEquals("stability-key", log.getString("appKey"));
        } finally {
            // Clearing stability leaves the launching without it for later tests.
            server.app(GamebaseTestSupport.APP_ID).stability = null;
        }
    }
}

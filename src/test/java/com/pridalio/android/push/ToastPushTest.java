/*
 * Exercises ToastPush token registration, query, unregistration, user tags and tenants against a
 * local push API server, with FcmProvider from the test stubs supplying the device token. Every
 * call answers through a callback. Each helper therefore stores the callback's result and value in
 * an AtomicReference and blocks in PushTestSupport.await, which runs the main looper until the
 * reference is set or ten seconds pass. setUp clears the user id and makes PushTestSupport start a
 * new server and reset the preferences and SDK state with no stored token; tearDown stops the
 * server. Tests check PushResult codes: 100 before initialize, 102 for an unknown user, 104 for an
 * unreachable server and 105 when no token is registered.
 */
package com.pridalio.android.push;

import static com.pridalio.android.push.PushTestSupport.APP_KEY;
import static com.pridalio.android.push.PushTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.api.QueryTokenInfoRequest;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.stubs.push.FcmProvider;
import com.pridalio.stubs.push.PushApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ToastPushTest {

    private Application app;
    /**
     * Started on a free port for each test by PushTestSupport.start and stopped in tearDown.
     */
    private PushApiServer server;

    /** A callback's result and value. */
    private static final class Answer<T> {
        final PushResult result;
        final T value;

        Answer(PushResult result, T value) {
            this.result = result;
            this.value = value;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before start so no user id from an earlier test goes out with this test's
        // registrations.
        ToastSdk.setUserId(null);
        server = PushTestSupport.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Answer<TokenInfo> register(ToastPushAgreement agreement) throws InterruptedException {
        // The callback may run on another thread; the AtomicReference makes its answer visible to
        // the waiting test thread.
        final AtomicReference<Answer<TokenInfo>> answer = new AtomicReference<>();
        ToastPush.registerToken(app, agreement, new RegisterTokenCallback() {
            @Override
            public void onRegister(PushResult result, TokenInfo tokenInfo) {
                answer.set(new Answer<>(result, tokenInfo));
            }
        });
        // await returns null if no callback came within ten seconds, so a test's field access then
        // fails.
        return await(answer);
    }

    private Answer<TokenInfo> query() throws InterruptedException {
        final AtomicReference<Answer<TokenInfo>> answer = new AtomicReference<>();
        ToastPush.queryTokenInfo(app, new QueryTokenInfoCallback() {
            @Override
            public void onQuery(PushResult result, TokenInfo tokenInfo) {
                answer.set(new Answer<>(result, tokenInfo));
            }
        });
        return await(answer);
    }

    private Answer<String> unregister() throws InterruptedException {
        final AtomicReference<Answer<String>> answer = new AtomicReference<>();
        ToastPush.unregisterToken(app, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(PushResult result, String token) {
                answer.set(new Answer<>(result, token));
            }
        });
        return await(answer);
    }

    /**
     * Each tag call gets its own instance, so an answer can never be read from an earlier call's
     * reference.
     */
    private static final class TagAnswer implements UserTagCallback {
        final AtomicReference<Answer<Set<String>>> answer = new AtomicReference<>();

        @Override
        public void onResult(PushResult result, Set<String> tags) {
            answer.set(new Answer<>(result, tags));
        }

        Answer<Set<String>> get() throws InterruptedException {
            return await(answer);
        }
    }

    private static Set<String> tags(String... tags) {
        // Returns a HashSet so comparisons with the tag sets from callbacks ignore order.
        return new HashSet<>(Arrays.asList(tags));
    }

    @Test
    public void callsBeforeInitializeAnswer100AndInitializeKeepsTheConfiguration() throws Exception {
        // Demoted first, as ToastPush.initialize does, so a later test may initialize its app key.
        ((ToastPushInstance) ReflectionHelpers.getStaticField(ToastPush.class, "instance")).setDefaultInstance(false);
        // Clearing the static instance makes isInitialized report false while the server and
        // preferences stay as they were.
        ReflectionHelpers.setStaticField(ToastPush.class, "instance", null);
        assertFalse(ToastPush.isInitialized());
        // With no instance, registerToken still calls back, with code 100.
        assertEquals(100, register(null).result.getCode());

        ToastPush.initialize(ToastPushConfiguration.newBuilder(app, "other-key")
                .setServiceZone(ServiceZone.ALPHA).setCountry("JP").setLanguage("ja").build());
        assertTrue(ToastPush.isInitialized());
        // initialize stores the configuration in the shared preferences, where it is read back.
        PushPreferences preferences = PushPreferences.getPreferences(app);
        assertEquals("other-key", preferences.getAppKey());
        assertEquals(ServiceZone.ALPHA, preferences.getServiceZone());
        assertEquals("JP", preferences.getCountry());
        assertEquals("ja", preferences.getLanguage());
    }

    @Test
    public void registerSendsTheProviderTokenWithTheDefaultAgreementAndDeviceId() throws Exception {
        // A null agreement means the default one: notifications allowed and advertisements not, as
        // the asserts show.
        Answer<TokenInfo> answer = register(null);

        assertTrue(answer.result.toString(), answer.result.isSuccess());
        TokenInfo info = answer.value;
        assertEquals(FcmProvider.getToken(app), info.getToken());
        assertEquals("FCM", info.getPushType());
        // With no ToastSdk user id, the device id from the preferences is sent as the user id.
        assertEquals(PushPreferences.getPreferences(app).getDeviceId(), info.getUserId());
        assertEquals("KR", info.getCountry());
        assertEquals("ko", info.getLanguage());
        assertTrue(info.getAgreement().allowNotifications());
        assertFalse(info.getAgreement().allowAdvertisements());
        // The registered token is also stored locally under the FCM push type.
        assertEquals(FcmProvider.getToken(app), PushPreferences.getPreferences(app).getToken(app, "FCM"));
    }

    @Test
    public void aChangedTokenReplacesTheOldOneOnTheServer() throws Exception {
        String oldToken = register(null).value.getToken();
        // Deleting the provider's token makes the next getToken return a new one, so the stored
        // token no longer matches.
        FcmProvider.deleteToken(app);

        Answer<TokenInfo> answer = register(null);

        assertEquals(FcmProvider.getToken(app), answer.value.getToken());
        assertFalse(oldToken.equals(answer.value.getToken()));
        final AtomicReference<ToastPushException> failure = new AtomicReference<>();
        // Asks the server directly about the old token instead of going through ToastPush, which
        // would use the new stored token; code 40401 shows the server no longer has it.
        new PushApiClient(app, ServiceZone.REAL).queryTokenInfo(APP_KEY, new QueryTokenInfoRequest(oldToken, "FCM"),
                new ApiCallback<TokenInfo>() {
                    @Override
                    public void onSuccess(TokenInfo value) {
                    }

                    @Override
                    public void onFailure(ToastPushException e) {
                        failure.set(e);
                    }
                });
        assertEquals(40401, await(failure).getCode());
    }

    @Test
    public void theAgreementGivenIsKeptByALaterRegistrationWithoutOne() throws Exception {
        // newBuilder(false) turns notifications off, while advertisements and night advertisements
        // are turned on.
        ToastPushAgreement agreement = ToastPushAgreement.newBuilder(false)
                .setAllowAdvertisements(true).setAllowNightAdvertisements(true).build();
        assertTrue(register(agreement).value.getAgreement().allowAdvertisements());

        // A null agreement now keeps the stored agreement instead of the default, so notifications
        // stay off.
        TokenInfo info = register(null).value;

        assertFalse(info.getAgreement().allowNotifications());
        assertTrue(info.getAgreement().allowAdvertisements());
        assertTrue(info.getAgreement().allowNightAdvertisements());

        // Also when the server no longer knows the stored token: the agreement kept here is sent.
        PushPreferences.getPreferences(app).putToken(app, "FCM", "forgotten-token");
        assertTrue(register(null).value.getAgreement().allowAdvertisements());
    }

    @Test
    public void aTenantRegistersQueriesAndReleasesItsOwnToken() throws Exception {
        ToastPush.setTenant(new ToastPushTenant.Builder("t1").setUserId("tenant-user").build());
        // The expected tenant token is the provider token followed by #tenant= and the tenant id.
        String tenantToken = FcmProvider.getToken(app) + "#tenant=t1";

        TokenInfo registered = register(null).value;
        assertEquals(tenantToken, registered.getToken());
        // The tenant's user id is sent in place of the device id.
        assertEquals("tenant-user", registered.getUserId());
        assertEquals(tenantToken, query().value.getToken());
        assertEquals(tenantToken, unregister().value);
    }

    @Test
    public void queryAnswersTheRegisteredTokenOr105() throws Exception {
        // setUp unregistered any earlier token, so there is nothing to query yet.
        assertEquals(105, query().result.getCode());
        TokenInfo registered = register(null).value;

        TokenInfo queried = query().value;
        assertEquals(registered.getToken(), queried.getToken());
        // An equal activation time shows that the query returned the server's record of the same
        // registration.
        assertEquals(registered.getActivatedDateTime(), queried.getActivatedDateTime());

        // A token the server has never registered also answers 105, with no TokenInfo.
        PushPreferences.getPreferences(app).putToken(app, "FCM", "unknown-token");
        Answer<TokenInfo> unknown = query();
        assertEquals(105, unknown.result.getCode());
        assertNull(unknown.value);
    }

    @Test
    public void unregisterReleasesTheTokenOnceAndThenAnswersZero() throws Exception {
        String token = register(null).value.getToken();

        Answer<String> released = unregister();
        assertTrue(released.result.isSuccess());
        assertEquals(token, released.value);
        // Unregistering clears the locally stored token too, which is why the next query answers
        // 105.
        assertNull(PushPreferences.getPreferences(app).getToken(app, "FCM"));
        assertEquals(105, query().result.getCode());

        Answer<String> again = unregister();
        // With no stored token the call answers code 0 and a null token; setUp's own unregister
        // relies on this.
        assertEquals(0, again.result.getCode());
        assertNull(again.value);
    }

    @Test
    public void userTagsAreSetAddedRemovedAndRead() throws Exception {
        // Tags belong to a user, so a user id is set and a token registered for it first.
        ToastSdk.setUserId("tag-user");
        register(null);

        TagAnswer set = new TagAnswer();
        ToastPush.setUserTag(tags("a", "b"), set);
        assertEquals(tags("a", "b"), set.get().value);
        TagAnswer add = new TagAnswer();
        // add merges into the existing set; remove takes away only the tags given.
        ToastPush.addUserTag(tags("c"), add);
        assertEquals(tags("a", "b", "c"), add.get().value);
        TagAnswer remove = new TagAnswer();
        ToastPush.removeUserTag(tags("a"), remove);
        assertEquals(tags("b", "c"), remove.get().value);
        TagAnswer get = new TagAnswer();
        ToastPush.getUserTag(get);
        assertEquals(tags("b", "c"), get.get().value);
        TagAnswer removeAll = new TagAnswer();
        // removeAllTags answers with an empty set, and a later get agrees.
        ToastPush.removeAllTags(removeAll);
        assertEquals(Collections.<String>emptySet(), removeAll.get().value);
        TagAnswer empty = new TagAnswer();
        ToastPush.getUserTag(empty);
        assertEquals(Collections.<String>emptySet(), empty.get().value);
    }

    @Test
    public void tagCallsWithoutAKnownUserAnswer102() throws Exception {
        TagAnswer noUser = new TagAnswer();
        // setUp left no user id, so get answers 102.
        ToastPush.getUserTag(noUser);
        assertEquals(102, noUser.get().result.getCode());

        // A user id that no registration has used gets 102 as well, with this exact message.
        ToastSdk.setUserId("nobody");
        TagAnswer unknownUser = new TagAnswer();
        ToastPush.addUserTag(tags("a"), unknownUser);
        Answer<Set<String>> answer = unknownUser.get();
        assertEquals(102, answer.result.getCode());
        assertEquals("UserId not found.", answer.result.getMessage());
    }

    @Test
    public void aUserIdChangeRegistersTheTokenForTheNewUser() throws Exception {
        ToastSdk.setUserId("first-user");
        assertEquals("first-user", register(null).value.getUserId());

        // Changing the user id is expected to register the stored token again for the new user
        // without any call from the test.
        ToastSdk.setUserId("second-user");

        // The registration runs in the background; until it ends, a query may see the old state.
        TokenInfo info = null;
        // Polls up to 100 times, 20 ms apart plus each query's own wait, until the server reports
        // the new user.
        for (int i = 0; i < 100 && (info == null || !"second-user".equals(info.getUserId())); i++) {
            Thread.sleep(20);
            info = query().value;
        }
        assertEquals("second-user", info.getUserId());
    }

    @Test
    public void anUnreachableServerAnswers104() throws Exception {
        register(null);
        // The server is stopped while a token is stored, so query and unregister both have to
        // reach it and answer 104.
        server.stop();

        assertEquals(104, query().result.getCode());
        assertEquals(104, unregister().result.getCode());
        // Started again so that tearDown has a running server to stop.
        server.start(0);
    }
}

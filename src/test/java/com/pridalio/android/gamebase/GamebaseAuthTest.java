/*
 * Robolectric tests of the login and account flows against the stub server. They cover guest,
 * standin-IdP and credential logins, login for the last provider after the auth module restarts,
 * logout, withdrawal and temporary withdrawal. They also cover adding, removing and forcing
 * mappings, the transfer account, the ban popup, and the error codes for bad or overlapping calls.
 * Each test starts logged out through the @Before method, and unique names give every test its own
 * users, because the SDK and the stub server keep their state between tests.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.gamebase.GamebaseTestSupport.Result;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.standin.AuthProviderFactory;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.logger.LoggerTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {
    private Activity activity;

    /**
     * The SDK keeps its session between tests, so any user left logged in is logged out before
     * each test.
     */
    @Before
    public void loggedOut() throws Exception {
        GamebaseTestSupport.initialize();
        activity = GamebaseTestSupport.activity();
        if (Gamebase.getUserID() != null) {
            GamebaseTestSupport.logout(activity);
        }
    }

    /**
     * A random UUID, so that names and tokens never collide with those from earlier tests.
     */
    private static String unique() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds a map from alternating keys and values, so ("userId", "a") gives {userId=a}; an odd
     * number of arguments runs past the end of the array, and a non-String key fails the cast.
     */
    private static Map<String, Object> map(final Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A guest credential of its own, so a test's user is new whatever other tests did. */
    private static Map<String, Object> newGuestCredential() {
        return map("providerName", "guest", "accessToken", "GAMEBASE" + unique());
    }

    /**
     * Logs in through a named IdP and blocks until the callback arrives, returning the filled
     * result.
     */
    private Result<AuthToken> login(final String idp, final Map<String, Object> info) {
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, idp, info, login);
        return login.await();
    }

    /**
     * The same as the IdP form, but the credential map names the provider and carries its access
     * token.
     */
    private Result<AuthToken> login(final Map<String, Object> credential) {
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, credential, login);
        return login.await();
    }

    @Test
    public void guestLoginGivesTheSession() {
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, "guest", login);
        login.await();

        assertNull(login.error);
        assertNotNull(login.data.getUserId());
        assertEquals(login.data.getUserId(), Gamebase.getUserID());
        assertEquals(login.data.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        // A guest login maps the user to the guest provider.
        assertTrue(Gamebase.getAuthMappingList().contains("guest"));
    }

    @Test
    public void idPLoginAndTheProvidersSession() {
        String name = unique();
        Result<AuthToken> login = login("standin", map("userId", name));

        assertNull(login.error);
        assertEquals(login.data.getUserId(), Gamebase.getUserID());
        assertEquals("standin", Gamebase.getLastLoggedInProvider());
        assertEquals(name, Gamebase.getAuthProviderUserID("standin"));
        // The standin provider derives its access token from the userId passed in, as
        // "standin-token-" plus that name.
        assertEquals("standin-token-" + name, Gamebase.getAuthProviderAccessToken("standin"));
        // The profile comes back as Object and is cast to the standin factory's Profile type to
        // read its userId.
        assertEquals(name, ((AuthProviderFactory.Profile) Gamebase.getAuthProviderProfile("standin")).userId);
    }

    @Test
    public void credentialLoginFindsTheProvidersUser() {
        String name = unique();
        String userId = login("standin", map("userId", name)).data.getUserId();
        GamebaseTestSupport.logout(activity);

        // Presents the token that the standin provider issued earlier, and the server resolves it
        // to the same user.
        Result<AuthToken> login = login(map("providerName", "standin", "accessToken", "standin-token-" + name));

        assertNull(login.error);
        assertEquals(userId, Gamebase.getUserID());
    }

    @Test
    public void lastProviderLoginAfterRestart() {
        String userId = login("standin", map("userId", unique())).data.getUserId();
        // A new process: the auth module starts again from what it saved.
        AuthManager.getInstance().initialize(RuntimeEnvironment.getApplication(), false, true);

        Result<AuthToken> login = new Result<>();
        // Uses the provider saved before the reinitialisation, with no name or credential passed
        // in.
        Gamebase.loginForLastLoggedInProvider(activity, login);
        login.await();

        assertNull(login.error);
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("standin", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String token = login(newGuestCredential()).data.getAccessToken();

        GamebaseTestSupport.logout(activity);

        assertNull(Gamebase.getUserID());
        // The server's session table no longer holds the token once logout completes.
        assertFalse(GamebaseTestSupport.server().sessions.containsKey(token));
    }

    @Test
    public void withdrawRemovesTheUser() {
        Map<String, Object> credential = newGuestCredential();
        String userId = login(credential).data.getUserId();

        Result<Void> withdraw = new Result<>();
        Gamebase.withdraw(activity, withdraw);

        assertNull(withdraw.await().error);
        assertNull(Gamebase.getUserID());
        // The withdrawn user is gone, so the same guest credential now creates a different user.
        assertNotEquals(userId, login(credential).data.getUserId());
    }

    @Test
    public void temporaryWithdrawalRequestCancelAndImmediately() {
        login(newGuestCredential());

        Result<TemporaryWithdrawalInfo> request = new Result<>();
        Gamebase.TemporaryWithdrawal.requestWithdrawal(activity, request);
        // A requested withdrawal only sets a grace date in the future, and the user stays logged
        // in until then.
        assertTrue(request.await().data.gracePeriodDate > System.currentTimeMillis());
        assertNotNull(Gamebase.getUserID());

        Result<Void> cancel = new Result<>();
        Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, cancel);
        assertNull(cancel.await().error);

        Result<Void> immediately = new Result<>();
        Gamebase.TemporaryWithdrawal.withdrawImmediately(activity, immediately);
        assertNull(immediately.await().error);
        // An immediate withdrawal ends the session, unlike a request.
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void addAndRemoveMappings() {
        login(newGuestCredential());
        String name = unique();

        Result<AuthToken> byIdP = new Result<>();
        Gamebase.addMapping(activity, "standin", map("userId", name), byIdP);
        assertNull(byIdP.await().error);
        // New mappings are appended, so the order is guest first and then standin.
        assertEquals(Arrays.asList("guest", "standin"), Gamebase.getAuthMappingList());

        Result<Void> remove = new Result<>();
        Gamebase.removeMapping(activity, "guest", remove);
        assertNull(remove.await().error);
        assertEquals(Collections.singletonList("standin"), Gamebase.getAuthMappingList());

        Result<AuthToken> byCredential = new Result<>();
        Gamebase.addMapping(activity, newGuestCredential(), byCredential);
        assertNull(byCredential.await().error);
        // The re-added guest mapping goes to the end, after standin.
        assertEquals(Arrays.asList("standin", "guest"), Gamebase.getAuthMappingList());

        Result<AuthToken> unlisted = new Result<>();
        Gamebase.addMapping(activity, map("providerName", "unlisted", "accessToken", "token"), unlisted);
        // The same code 3202 that loginErrors gets when logging in with the unlisted provider.
        assertEquals(3202, unlisted.await().error.getCode());
    }

    @Test
    public void aRefusedMappingsTicketMapsForcibly() {
        String name = unique();
        String owner = login("standin", map("userId", name)).data.getUserId();
        GamebaseTestSupport.logout(activity);
        login(newGuestCredential());

        Result<AuthToken> refused = new Result<>();
        // This standin name already belongs to the first user, so the server refuses the mapping
        // and its error carries a forcing ticket.
        Gamebase.addMapping(activity, "standin", map("userId", name), refused);
        ForcingMappingTicket ticket = ForcingMappingTicket.from(refused.await().error);
        // The ticket names the user who currently owns the mapping, and its key authorises the
        // forced move.
        assertEquals(owner, ticket.mappedUserId);

        Result<AuthToken> forced = new Result<>();
        Gamebase.addMappingForcibly(activity, "standin", ticket.forcingMappingKey, map("userId", name), forced);
        assertNull(forced.await().error);
        assertEquals(Arrays.asList("guest", "standin"), Gamebase.getAuthMappingList());

        // The credential form: another user's guest credential, taken over by its ticket.
        GamebaseTestSupport.logout(activity);
        Map<String, Object> otherGuest = newGuestCredential();
        String other = login(otherGuest).data.getUserId();
        GamebaseTestSupport.logout(activity);
        login("standin", map("userId", unique()));
        Result<AuthToken> refusedCredential = new Result<>();
        Gamebase.addMapping(activity, otherGuest, refusedCredential);
        ForcingMappingTicket credentialTicket = ForcingMappingTicket.from(refusedCredential.await().error);
        assertEquals(other, credentialTicket.mappedUserId);
        Result<AuthToken> forcedCredential = new Result<>();
        Gamebase.addMappingForcibly(activity, otherGuest, credentialTicket.forcingMappingKey, forcedCredential);
        assertNull(forcedCredential.await().error);
        // After the forced mapping, guest is appended after standin, the current user's original
        // provider.
        assertEquals(Arrays.asList("standin", "guest"), Gamebase.getAuthMappingList());
    }

    @Test
    public void transferAccountIssueQueryRenewAndLogin() {
        String userId = login(newGuestCredential()).data.getUserId();

        Result<TransferAccountInfo> issue = new Result<>();
        Gamebase.issueTransferAccount(issue);
        String accountId = issue.await().data.accountId;
        Result<TransferAccountInfo> query = new Result<>();
        Gamebase.queryTransferAccount(query);
        assertEquals(accountId, query.await().data.accountId);
        Result<TransferAccountInfo> renew = new Result<>();
        // A manual renewal sets the given password, replacing the one that was issued.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("new-password"), renew);
        assertEquals("new-password", renew.await().data.accountPassword);
        GamebaseTestSupport.logout(activity);

        Result<AuthToken> wrong = new Result<>();
        // The issued password no longer works after the renewal, so this attempt fails and the
        // failure info counts 1 failure.
        Gamebase.transferAccountWithIdPLogin(accountId, issue.data.accountPassword, wrong);
        assertEquals(1, TransferAccountFailInfo.from(wrong.await().error).failCount);
        Result<AuthToken> transfer = new Result<>();
        Gamebase.transferAccountWithIdPLogin(accountId, "new-password", transfer);
        assertNull(transfer.await().error);
        assertEquals(userId, Gamebase.getUserID());
        // A transfer logs in as the account's original guest user.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void aBannedUserGetsThePopupAndTheBanInfo() throws Exception {
        Map<String, Object> credential = newGuestCredential();
        String userId = login(credential).data.getUserId();
        GamebaseTestSupport.logout(activity);
        // Registers a temporary ban for the user on the stub server; the finally block removes it
        // so that later tests can log in as normal.
        GamebaseTestSupport.server().bannedUsers.put(userId, new JSONObject().put("banType", "TEMPORARY")
                .put("beginDate", System.currentTimeMillis()).put("message", "Cheating"));
        try {
            Result<AuthToken> login = new Result<>();
            Gamebase.login(activity, credential, login);
            // The ban popup shows asynchronously, so the test polls until the latest dialog exists
            // and is showing.
            assertTrue(LoggerTestSupport.await(new LoggerTestSupport.Condition() {
                @Override
                public boolean holds() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
                }
            }));
            AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work that the button click posted, so the ban detail page is started.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(WebViewActivity.class.getName(), detail.intent.getComponent().getClassName());
            // The login stays unfinished while the detail page is open, and it ends only when the
            // page returns its result.
            assertFalse(login.done);

            Gamebase.onActivityResult(detail.requestCode, Activity.RESULT_OK, new Intent());

            // The login then fails with code 7, and the ban details stay readable through
            // getBanInfo.
            assertEquals(7, login.await().error.getCode());
            BanInfo banInfo = Gamebase.getBanInfo();
            assertEquals(userId, banInfo.userId);
            assertEquals("TEMPORARY", banInfo.banType);
            assertEquals("Cheating", banInfo.message);
        } finally {
            GamebaseTestSupport.server().bannedUsers.remove(userId);
        }
    }

    @Test
    public void loginErrors() {
        assertEquals(3202, login("unlisted", null).error.getCode());

        Result<AuthToken> first = new Result<>();
        // Starts a login without waiting for it, so the next call arrives while this one is still
        // in progress.
        Gamebase.login(activity, newGuestCredential(), first);
        Result<AuthToken> second = login(newGuestCredential());
        assertEquals(3010, second.error.getCode());
        // The rejection leaves the first login's in-process flag set.
        assertEquals(3010, login(newGuestCredential()).error.getCode());
        assertNull(first.await().error);

        // With the first login's session now open, a further login is refused with 3201.
        assertEquals(3201, login(newGuestCredential()).error.getCode());
    }

    @Test
    public void callsThatNeedALoginAnswerNotLoggedIn() {
        Result<Void> logout = new Result<>();
        Gamebase.logout(activity, logout);
        // Both calls need a logged-in user, and each answers with code 2 through its callback.
        assertEquals(2, logout.await().error.getCode());

        Result<AuthToken> mapping = new Result<>();
        Gamebase.addMapping(activity, "standin", mapping);
        assertEquals(2, mapping.await().error.getCode());
    }
}

/*
 * Stand-in for the game platform server's auth APIs (productId "gateway"; the real server can't be
 * had here). It keeps its state in memory: users found by their idP credentials (a guest by the
 * device's guest credential), access tokens, mappings and forcing tickets, transfer accounts,
 * temporary withdrawals, withdrawals, and the bans a test sets.
 */
package com.pridalio.stub.gamebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class AuthApis {
    /** Server result codes the SDK knows: a banned member, an invalid member or token. */
    public static final int BANNED_MEMBER = -4010205;
    public static final int INVALID_MEMBER = -4010204;
    public static final int REFUSED = -4000000;
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final class User {
        final String userId;
        /** idPCode to the credential key ("idPCode:value") mapped to this user. */
        final Map<String, String> mappings = new LinkedHashMap<>();
        JSONObject banInfo;
        Long gracePeriodDate;
        String transferId;

        User(final String userId) {
            this.userId = userId;
        }
    }

    private static final class TransferAccount {
        final String userId;
        final long regDate = System.currentTimeMillis();
        String password;
        int failCount;

        TransferAccount(final String userId, final String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> byCredential = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    /** Forcing mapping key to the credential it moves. */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, TransferAccount> transferAccounts = new HashMap<>();
    private int nextUser;

    /** Bans the user: its next login or token login is refused with this ban. */
    public synchronized void ban(final String userId, final String banType, final long beginDate, final long endDate, final String message) throws JSONException {
        users.get(userId).banInfo = new JSONObject().put("userId", userId).put("banType", banType).put("beginDate", beginDate)
                .put("endDate", endDate).put("message", message).put("csInfo", "cs@example.com").put("csUrl", "https://example.com/cs");
    }

    public synchronized void reset() {
        users.clear();
        byCredential.clear();
        byToken.clear();
        tickets.clear();
        transferAccounts.clear();
    }

    /**
     * Answers one auth API. The request is the SDK's frame (productId, apiId, parameters, headers,
     * payload as a JSON string); the answer holds the API's fields, or throws Refusal.
     */
    public synchronized JSONObject answer(final JSONObject request) throws JSONException, Refusal {
        final String apiId = request.getString("apiId");
        final JSONObject parameters = request.optJSONObject("parameters") == null ? new JSONObject() : request.optJSONObject("parameters");
        final String payloadText = request.optString("payload", "");
        final JSONObject payload = payloadText.isEmpty() ? new JSONObject() : new JSONObject(payloadText);
        final JSONObject headers = request.optJSONObject("headers");
        final String token = headers == null ? null : headers.optString("X-TCGB-Access-Token", null);

        switch (apiId) {
            case "auth.idPLogin":
                return login(userOf(payload.getJSONObject("idPInfo"), true), null);
            case "auth.tokenLogin":
                return login(byToken.get(payload.getJSONObject("idPInfo").getString("accessToken")), token);
            case "auth.transferAccount.login":
                return transferLogin(payload);
            default:
                break;
        }

        final User user = byToken.get(token);
        if (user == null || !user.userId.equals(parameters.optString("userId"))) {
            throw new Refusal(INVALID_MEMBER, "invalid access token", null, null);
        }
        switch (apiId) {
            case "auth.logout":
                byToken.remove(token);
                return new JSONObject();
            case "auth.withdraw":
                withdraw(user);
                return new JSONObject();
            case "auth.temporaryWithdrawal.request":
                user.gracePeriodDate = System.currentTimeMillis() + 7 * DAY;
                return new JSONObject().put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
            case "auth.temporaryWithdrawal.cancel":
                if (user.gracePeriodDate == null) {
                    throw new Refusal(REFUSED, "no withdrawal pending", null, null);
                }
                user.gracePeriodDate = null;
                return new JSONObject();
            case "auth.addMapping":
            case "auth.addMappingForcibly":
                return addMapping(user, token, payload);
            case "auth.removeMapping":
                return removeMapping(user, token, parameters.getString("idPCode"));
            case "auth.transferAccount.issue":
                if (user.transferId != null) {
                    throw new Refusal(REFUSED, "transfer account already issued", null, null);
                }
                user.transferId = newSecret(8);
                transferAccounts.put(user.transferId, new TransferAccount(user.userId, newSecret(12)));
                return transferInfo(user, true);
            case "auth.transferAccount.query":
                return transferInfo(user, false);
            case "auth.transferAccount.renew":
                return renewTransferAccount(user, payload);
            default:
                throw new Refusal(REFUSED, "unknown api " + apiId, null, null);
        }
    }

    private static String credentialKey(final JSONObject idPInfo) {
        String value = idPInfo.optString("accessToken", null);
        if (value == null) {
            value = idPInfo.optString("session", idPInfo.optString("authorizationCode", null));
        }
        return value == null ? null : idPInfo.optString("idPCode") + ":" + value;
    }

    /** The user of the credential; a new user when create is set and none has it. */
    private User userOf(final JSONObject idPInfo, final boolean create) throws Refusal {
        final String key = credentialKey(idPInfo);
        if (key == null) {
            throw new Refusal(REFUSED, "no credential", null, null);
        }
        User user = byCredential.get(key);
        if (user == null && create) {
            user = new User("U" + (++nextUser) + newSecret(6));
            users.put(user.userId, user);
            map(user, idPInfo.optString("idPCode"), key);
        }
        return user;
    }

    private void map(final User user, final String idPCode, final String key) {
        user.mappings.put(idPCode, key);
        byCredential.put(key, user);
    }

    private JSONObject login(final User user, final String token) throws JSONException, Refusal {
        if (user == null) {
            throw new Refusal(INVALID_MEMBER, "unknown member", null, null);
        }
        if (user.banInfo != null) {
            throw new Refusal(BANNED_MEMBER, "banned member", "banInfo", user.banInfo);
        }
        String accessToken = token;
        if (accessToken == null) {
            accessToken = "T" + UUID.randomUUID();
            byToken.put(accessToken, user);
        }
        final JSONObject answer = authToken(user, accessToken);
        if (user.gracePeriodDate != null) {
            answer.put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
        }
        return answer;
    }

    private JSONObject authToken(final User user, final String accessToken) throws JSONException {
        return new JSONObject().put("token", new JSONObject().put("userId", user.userId).put("accessToken", accessToken))
                .put("authMappingList", new JSONArray(user.mappings.keySet()));
    }

    private void withdraw(final User user) {
        users.remove(user.userId);
        byCredential.values().removeIf(u -> u == user);
        byToken.values().removeIf(u -> u == user);
        transferAccounts.remove(user.transferId);
    }

    /**
     * A credential that belongs to another user is refused with a forcing mapping ticket; its key
     * (auth.addMappingForcibly) moves the credential to this user.
     */
    private JSONObject addMapping(final User user, final String token, final JSONObject payload) throws JSONException, Refusal {
        final JSONObject idPInfo = payload.getJSONObject("idPInfo");
        final String idPCode = idPInfo.optString("idPCode");
        final String key = credentialKey(idPInfo);
        final User owner = userOf(idPInfo, false);
        final String forcingKey = payload.optString("forcingMappingKey", null);
        if (user.mappings.containsKey(idPCode)) {
            throw new Refusal(REFUSED, "already mapped to " + idPCode, null, null);
        }
        if (owner != null && forcingKey == null) {
            final JSONObject ticket = new JSONObject().put("forcingMappingKey", newSecret(16)).put("idPCode", idPCode)
                    .put("mappedUserId", owner.userId).put("expirationDate", System.currentTimeMillis() + DAY);
            tickets.put(ticket.getString("forcingMappingKey"), key);
            throw new Refusal(REFUSED, "already mapped to another member", "forcingMappingTicket", ticket);
        }
        if (owner != null) {
            if (!key.equals(tickets.remove(forcingKey))) {
                throw new Refusal(REFUSED, "invalid forcing mapping key", null, null);
            }
            owner.mappings.remove(idPCode);
        }
        map(user, idPCode, key);
        return authToken(user, token);
    }

    private JSONObject removeMapping(final User user, final String token, final String idPCode) throws JSONException, Refusal {
        if (!user.mappings.containsKey(idPCode) || user.mappings.size() == 1) {
            throw new Refusal(REFUSED, "cannot remove mapping " + idPCode, null, null);
        }
        byCredential.remove(user.mappings.remove(idPCode));
        return authToken(user, token);
    }

    private JSONObject transferInfo(final User user, final boolean withPassword) throws JSONException, Refusal {
        final TransferAccount account = transferAccounts.get(user.transferId);
        if (account == null) {
            throw new Refusal(REFUSED, "no transfer account", null, null);
        }
        return new JSONObject().put("accountId", user.transferId).put("accountPassword", withPassword ? account.password : null);
    }

    private JSONObject renewTransferAccount(final User user, final JSONObject payload) throws JSONException, Refusal {
        final TransferAccount account = transferAccounts.get(user.transferId);
        if (account == null) {
            throw new Refusal(REFUSED, "no transfer account", null, null);
        }
        final boolean manual = "MANUAL".equals(payload.getString("renewalModeType"));
        if ("ID_PASSWORD".equals(payload.getString("renewalTargetType"))) {
            final String id = manual ? payload.getString("accountId") : newSecret(8);
            if (transferAccounts.containsKey(id)) {
                throw new Refusal(REFUSED, "account id in use", null, null);
            }
            transferAccounts.put(id, transferAccounts.remove(user.transferId));
            user.transferId = id;
        }
        account.password = manual ? payload.getString("accountPassword") : newSecret(12);
        return transferInfo(user, true);
    }

    /**
     * A right id and password make the device's guest credential (in idPInfo) the account's
     * user's guest; a wrong password is counted and refused with failTransferAccount.
     */
    private JSONObject transferLogin(final JSONObject payload) throws JSONException, Refusal {
        final String id = payload.getString("accountId");
        final TransferAccount account = transferAccounts.get(id);
        if (account == null || !account.password.equals(payload.getString("accountPassword"))) {
            final JSONObject fail = new JSONObject().put("appId", "").put("blockEndDate", 0).put("id", id)
                    .put("failCount", account == null ? 1 : ++account.failCount).put("regDate", account == null ? 0 : account.regDate)
                    .put("status", "NORMAL");
            throw new Refusal(REFUSED, "wrong transfer account", "failTransferAccount", fail);
        }
        final User user = users.get(account.userId);
        final JSONObject idPInfo = payload.getJSONObject("idPInfo");
        final String key = credentialKey(idPInfo);
        final User previous = byCredential.get(key);
        if (previous != null) {
            previous.mappings.remove(idPInfo.optString("idPCode"));
        }
        byCredential.remove(user.mappings.get(idPInfo.optString("idPCode")));
        map(user, idPInfo.optString("idPCode"), key);
        return login(user, null);
    }

    private static String newSecret(final int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }

    /** A refused call: the server's result code and message, and an object sent beside the header. */
    public static final class Refusal extends Exception {
        public final int resultCode;
        public final String extraKey;
        public final JSONObject extra;

        Refusal(final int resultCode, final String message, final String extraKey, final JSONObject extra) {
            super(message);
            this.resultCode = resultCode;
            this.extraKey = extraKey;
            this.extra = extra;
        }
    }
}

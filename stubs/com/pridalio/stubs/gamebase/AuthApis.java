/*
 * Part of the game platform server stand-in (see GamebaseServer): the auth APIs (productId
 * "gateway"). It keeps in memory the users found by their idP credentials (a guest by the device's
 * guest credential), their sessions (the server's access tokens), mappings and forcing mapping
 * tickets, transfer accounts, temporary withdrawals and withdrawals. A user in the server's
 * bannedUsers is refused at login (-4010205) with its ban info.
 */
package com.pridalio.stubs.gamebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the thirteen "gateway" auth APIs in memory, each call run under a lock on one shared
 * AuthApis instance. idPLogin finds the user by a credential string "idPCode:value", where the
 * value is the idP info's accessToken, else its session, else its authorizationCode; a credential
 * no user has creates a new user. tokenLogin finds the user through the server's sessions map and
 * keeps the given token. The other calls must first pass checkSession for the "userId" parameter.
 * byCredential maps each credential to its user, beside each user's own idPCode-to-credential
 * mappings. addMapping and addMappingForcibly share one path: a credential held by another user is
 * refused with a forcing key, and sending that key back moves the credential. A transfer login
 * binds the device's guest credential to the account's user and opens a new session.
 */
public final class AuthApis {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final class User {
        final String userId;
        /** idPCode → the credential ("idPCode:value") mapped to this user. */
        final Map<String, String> mappings = new LinkedHashMap<>();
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

    private final GamebaseServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> byCredential = new HashMap<>();
    /** Forcing mapping key → the credential it moves. */
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, TransferAccount> transferAccounts = new HashMap<>();

    private AuthApis(final GamebaseServer server) {
        this.server = server;
    }

    static void register(final GamebaseServer server) {
        final AuthApis auth = new AuthApis(server);
        GamebaseServer.Api api = new GamebaseServer.Api() {
            @Override
            public JSONObject answer(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
                synchronized (auth) {
                    return auth.answer(call);
                }
            }
        };
        for (String apiId : new String[] {"auth.idPLogin", "auth.tokenLogin", "auth.logout", "auth.withdraw",
                "auth.temporaryWithdrawal.request", "auth.temporaryWithdrawal.cancel", "auth.addMapping",
                "auth.addMappingForcibly", "auth.removeMapping", "auth.transferAccount.issue",
                "auth.transferAccount.query", "auth.transferAccount.renew", "auth.transferAccount.login"}) {
            server.register("gateway", apiId, api);
        }
    }

    private JSONObject answer(final GamebaseServer.Call call) throws GamebaseServer.Failure, JSONException {
        final String token = call.accessToken();
        switch (call.apiId) {
            case "auth.idPLogin":
                return login(userOf(call.payload.getJSONObject("idPInfo"), true), null);
            case "auth.tokenLogin":
                return login(users.get(server.sessions.get(call.payload.getJSONObject("idPInfo").getString("accessToken"))), token);
            case "auth.transferAccount.login":
                return transferLogin(call, call.payload);
            default:
                break;
        }

        final String userId = call.parameters.optString("userId");
        server.checkSession(call, userId);
        final User user = users.get(userId);
        switch (call.apiId) {
            case "auth.logout":
                server.sessions.remove(token);
                return new JSONObject();
            case "auth.withdraw":
                withdraw(user);
                return new JSONObject();
            case "auth.temporaryWithdrawal.request":
                user.gracePeriodDate = System.currentTimeMillis() + 7 * DAY;
                return new JSONObject().put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
            case "auth.temporaryWithdrawal.cancel":
                if (user.gracePeriodDate == null) {
                    throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "No withdrawal pending");
                }
                user.gracePeriodDate = null;
                return new JSONObject();
            case "auth.removeMapping":
                return removeMapping(user, token, call.parameters.getString("idPCode"));
            case "auth.transferAccount.issue":
                if (user.transferId != null) {
                    throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Transfer account already issued");
                }
                user.transferId = newSecret(8);
                transferAccounts.put(user.transferId, new TransferAccount(user.userId, newSecret(12)));
                return transferInfo(user, true);
            case "auth.transferAccount.query":
                return transferInfo(user, false);
            case "auth.transferAccount.renew":
                return renewTransferAccount(user, call.payload);
            default:
                return addMapping(user, token, call.payload);
        }
    }

    private static String credentialOf(final JSONObject idPInfo) {
        String value = idPInfo.optString("accessToken", idPInfo.optString("session", idPInfo.optString("authorizationCode", null)));
        return value == null ? null : idPInfo.optString("idPCode") + ":" + value;
    }

    /** The user of the credential; a new user when create is set and none has it. */
    private User userOf(final JSONObject idPInfo, final boolean create) throws GamebaseServer.Failure {
        final String credential = credentialOf(idPInfo);
        if (credential == null) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "No credential");
        }
        User user = byCredential.get(credential);
        if (user == null && create) {
            user = new User("U" + newSecret(10));
            users.put(user.userId, user);
            map(user, idPInfo.optString("idPCode"), credential);
        }
        return user;
    }

    private void map(final User user, final String idPCode, final String credential) {
        user.mappings.put(idPCode, credential);
        byCredential.put(credential, user);
    }

    /** A session for the user (a new one unless token is given). */
    private JSONObject login(final User user, final String token) throws GamebaseServer.Failure, JSONException {
        if (user == null) {
            throw new GamebaseServer.Failure(-4010204, "Unknown member");
        }
        final JSONObject ban = server.bannedUsers.get(user.userId);
        if (ban != null) {
            throw new GamebaseServer.Failure(-4010205, "Banned user").with("banInfo",
                    new JSONObject(ban.toString()).put("userId", user.userId));
        }
        String accessToken = token;
        if (accessToken == null) {
            accessToken = "T" + UUID.randomUUID();
            server.sessions.put(accessToken, user.userId);
        }
        final JSONObject answer = authToken(user, accessToken);
        if (user.gracePeriodDate != null) {
            answer.put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
        }
        return answer;
    }

    private static JSONObject authToken(final User user, final String accessToken) throws JSONException {
        return new JSONObject().put("token", new JSONObject().put("userId", user.userId).put("accessToken", accessToken))
                .put("authMappingList", new JSONArray(user.mappings.keySet()));
    }

    private void withdraw(final User user) {
        users.remove(user.userId);
        byCredential.values().removeIf(u -> u == user);
        server.sessions.values().removeIf(id -> id.equals(user.userId));
        transferAccounts.remove(user.transferId);
    }

    /**
     * A credential that belongs to another user is refused with a forcing mapping ticket; its key
     * (auth.addMappingForcibly) moves the credential to this user.
     */
    private JSONObject addMapping(final User user, final String token, final JSONObject payload) throws GamebaseServer.Failure, JSONException {
        final JSONObject idPInfo = payload.getJSONObject("idPInfo");
        final String idPCode = idPInfo.optString("idPCode");
        final String credential = credentialOf(idPInfo);
        final User owner = userOf(idPInfo, false);
        final String forcingKey = payload.optString("forcingMappingKey", null);
        if (user.mappings.containsKey(idPCode)) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Already mapped to " + idPCode);
        }
        if (owner != null && forcingKey == null) {
            final JSONObject ticket = new JSONObject().put("forcingMappingKey", newSecret(16)).put("idPCode", idPCode)
                    .put("mappedUserId", owner.userId).put("expirationDate", System.currentTimeMillis() + DAY);
            tickets.put(ticket.getString("forcingMappingKey"), credential);
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Already mapped to another member").with("forcingMappingTicket", ticket);
        }
        if (owner != null) {
            if (!credential.equals(tickets.remove(forcingKey))) {
                throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Invalid forcing mapping key");
            }
            owner.mappings.remove(idPCode);
        }
        map(user, idPCode, credential);
        return authToken(user, token);
    }

    private JSONObject removeMapping(final User user, final String token, final String idPCode) throws GamebaseServer.Failure, JSONException {
        if (!user.mappings.containsKey(idPCode) || user.mappings.size() == 1) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Cannot remove the mapping " + idPCode);
        }
        byCredential.remove(user.mappings.remove(idPCode));
        return authToken(user, token);
    }

    private JSONObject transferInfo(final User user, final boolean withPassword) throws GamebaseServer.Failure, JSONException {
        final TransferAccount account = transferAccounts.get(user.transferId);
        if (account == null) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "No transfer account");
        }
        return new JSONObject().put("accountId", user.transferId).put("accountPassword", withPassword ? account.password : null);
    }

    private JSONObject renewTransferAccount(final User user, final JSONObject payload) throws GamebaseServer.Failure, JSONException {
        final TransferAccount account = transferAccounts.get(user.transferId);
        if (account == null) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "No transfer account");
        }
        final boolean manual = "MANUAL".equals(payload.getString("renewalModeType"));
        if ("ID_PASSWORD".equals(payload.getString("renewalTargetType"))) {
            final String id = manual ? payload.getString("accountId") : newSecret(8);
            if (transferAccounts.containsKey(id)) {
                throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Account id in use");
            }
            transferAccounts.put(id, transferAccounts.remove(user.transferId));
            user.transferId = id;
        }
        account.password = manual ? payload.getString("accountPassword") : newSecret(12);
        return transferInfo(user, true);
    }

    /**
     * The right id and password make the device's guest credential (idPInfo) the guest of the
     * account's user; a wrong one is counted and refused with failTransferAccount.
     */
    private JSONObject transferLogin(final GamebaseServer.Call call, final JSONObject payload) throws GamebaseServer.Failure, JSONException {
        final String id = payload.getString("accountId");
        final TransferAccount account = transferAccounts.get(id);
        if (account == null || !account.password.equals(payload.getString("accountPassword"))) {
            throw new GamebaseServer.Failure(GamebaseServer.REFUSED, "Wrong transfer account").with("failTransferAccount", new JSONObject()
                    .put("appId", call.appId).put("id", id).put("status", "NORMAL").put("blockEndDate", 0)
                    .put("failCount", account == null ? 1 : ++account.failCount).put("regDate", account == null ? 0 : account.regDate));
        }
        final User user = users.get(account.userId);
        final JSONObject idPInfo = payload.getJSONObject("idPInfo");
        final String idPCode = idPInfo.optString("idPCode");
        final String credential = credentialOf(idPInfo);
        final User previous = byCredential.get(credential);
        if (previous != null) {
            previous.mappings.remove(idPCode);
        }
        byCredential.remove(user.mappings.get(idPCode));
        map(user, idPCode, credential);
        return login(user, null);
    }

    private static String newSecret(final int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }
}

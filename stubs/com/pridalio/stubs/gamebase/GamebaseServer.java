/*
 * Stand-in for the game platform server (the maker's service, not obtainable here): one WebSocket
 * on 127.0.0.1 (okhttp's mockwebserver) that reads the frames the SDK's WebSocketClient writes
 * ({productId, apiId, version, appId, parameters, headers, payload}) and answers each one with
 * {"header": {transactionId, isSuccessful, resultCode, resultMessage, serverPush}} beside the API's
 * own fields, from the state it keeps in memory. Each area adds its APIs in a file of its own
 * (register(productId, apiId, api)), called from the constructor. push() sends a server push to
 * every connected client. The app meta-data key com.pridalio.gamebase.server.url = getUrl() points
 * the SDK at it.
 */
package com.pridalio.stubs.gamebase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class GamebaseServer {

    /** One API: the fields it answers beside the header, or a Failure. */
    public interface Api {
        JSONObject answer(Call call) throws Failure, JSONException;
    }

    /** One request frame; payload is parsed from its JSON string. */
    public static final class Call {
        public final String productId;
        public final String apiId;
        public final String appId;
        public final JSONObject parameters;
        public final JSONObject headers;
        public final JSONObject payload;

        Call(final JSONObject frame) throws JSONException {
            productId = frame.optString("productId");
            apiId = frame.optString("apiId");
            appId = frame.optString("appId");
            parameters = frame.has("parameters") ? frame.getJSONObject("parameters") : new JSONObject();
            headers = frame.has("headers") ? frame.getJSONObject("headers") : new JSONObject();
            payload = frame.has("payload") ? new JSONObject(frame.getString("payload")) : new JSONObject();
        }

        public String accessToken() {
            return headers.optString("X-TCGB-Access-Token", null);
        }
    }

    /** The result code of a request the server refuses for its content. */
    static final int REFUSED = -4000000;

    /** A refused request: its result code and message, and the objects sent beside the header. */
    public static final class Failure extends Exception {
        public final int resultCode;
        public final JSONObject body = new JSONObject();

        public Failure(final int resultCode, final String message) {
            super(message);
            this.resultCode = resultCode;
        }

        public Failure with(final String key, final Object value) throws JSONException {
            body.put(key, value);
            return this;
        }
    }

    /** Launching configuration per appId; launching answers only the apps held here. */
    public final Map<String, LaunchingApis.App> apps = new ConcurrentHashMap<>();
    /** Access token → user id of the logged-in sessions (auth's login adds, its logout removes). */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Banned user id → its ban info: login and the heartbeat answer them -4010205. */
    public final Map<String, JSONObject> bannedUsers = new ConcurrentHashMap<>();
    /** Purchase's and analytics' APIs, with the products and the analytics they keep. */
    public final PurchaseApis purchase;

    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();
    private final MockWebServer server = new MockWebServer();

    public GamebaseServer() {
        // Each area's APIs, one line each.
        LaunchingApis.register(this);
        AuthApis.register(this);
        FeatureApis.register(this);
        purchase = new PurchaseApis(this);
    }

    public void register(final String productId, final String apiId, final Api api) {
        apis.put(productId + "/" + apiId, api);
    }

    /** The app's launching configuration, made with the defaults on first use. */
    public LaunchingApis.App app(final String appId) {
        return apps.computeIfAbsent(appId, LaunchingApis.App::new);
    }

    /** The app the call names; one not held here is refused (-4000101). */
    LaunchingApis.App appOf(final Call call) throws Failure {
        LaunchingApis.App app = apps.get(call.appId);
        if (app == null) {
            throw new Failure(-4000101, "Unknown appId: " + call.appId);
        }
        return app;
    }

    /** Refuses (-4010204) a call whose access token is not the user's session. */
    void checkSession(final Call call, final String userId) throws Failure {
        String token = call.accessToken();
        if (userId == null || token == null || !userId.equals(sessions.get(token))) {
            throw new Failure(-4010204, "Invalid token");
        }
    }

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().withWebSocketUpgrade(new Listener());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String getUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/lh";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Sends a server push (e.g. {"type": "kickout", "stamp": ...}) to every connected client. */
    public void push(final JSONObject push) throws JSONException {
        JSONObject frame = new JSONObject(push.toString());
        frame.put("header", new JSONObject().put("serverPush", true).put("isSuccessful", true));
        for (WebSocket socket : sockets) {
            socket.send(frame.toString());
        }
    }

    String answer(final String text) {
        JSONObject header = new JSONObject();
        JSONObject reply;
        try {
            try {
                Call call = new Call(new JSONObject(text));
                header.put("transactionId", call.headers.optString("X-TCGB-Transaction-Id", null));
                Api api = apis.get(call.productId + "/" + call.apiId);
                if (api == null) {
                    throw new Failure(-4040001, "No such API: " + call.productId + "/" + call.apiId);
                }
                reply = api.answer(call);
                header.put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
            } catch (Failure failure) {
                reply = failure.body;
                header.put("isSuccessful", false).put("resultCode", failure.resultCode)
                        .put("resultMessage", failure.getMessage());
            }
            reply.put("header", header.put("serverPush", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket webSocket, final okhttp3.Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            webSocket.send(answer(text));
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            sockets.remove(webSocket);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final okhttp3.Response response) {
            sockets.remove(webSocket);
        }
    }
}

/*
 * Stand-in for the push API server, which cannot be reached here: a small HTTP server on
 * 127.0.0.1 that keeps, per app key, the registered tokens (push type, user id, device id,
 * country, language, time zone, agreement), each user's tags and the analytics events, and answers
 * the push SDK's calls from that state. Point the SDK at it with the app's meta-data key
 * com.pridalio.push.api.url.
 */
package com.pridalio.stubs.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.stubs.LocalHttpServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves requests under the appkeys prefix by splitting the rest of the path into app key and
 * resource, then, holding the server's lock, routing them to token registration, user tags or
 * event recording for that app, which is created on first use. A token POST stores a copy of the
 * body keyed by token, without oldToken, and keeps activatedDateTime from an existing or replaced
 * record; GET and DELETE find the token only with a matching pushType. Tag calls need some token
 * registered with that userId; PUT replaces, POST adds and DELETE removes the given tags. Answers
 * carry a header of isSuccessful, resultCode and resultMessage, and an unmatched route or method
 * gives 404.
 */
public class PushApiServer extends LocalHttpServer {
    private static final String PREFIX = "/push/v2.4/appkeys/";

    private final Map<String, App> apps = new HashMap<>();

    private static class App {
        final Map<String, JsonObject> tokens = new HashMap<>();
        final Map<String, Set<String>> tags = new HashMap<>();
        final List<String> events = new ArrayList<>();
    }

    /**
     * Listens on 127.0.0.1 at the port; 0 takes a free one.
     */
    public void start(int port) throws IOException {
        listen(port, PREFIX);
    }

    public synchronized List<String> getEvents(String appKey) {
        return new ArrayList<>(app(appKey).events);
    }

    private App app(String appKey) {
        return apps.computeIfAbsent(appKey, key -> new App());
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(PREFIX.length()).split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(decode(parts[0]), parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        String method = exchange.getRequestMethod();

        JsonObject answer;
        synchronized (this) {
            App app = app(decode(path[0]));
            if (path.length == 2 && path[1].equals("tokens")) {
                answer = tokens(app, method, query, body.isJsonObject() ? body.getAsJsonObject() : null);
            } else if (path.length == 4 && path[1].equals("users") && path[3].equals("tags")) {
                answer = tags(app, method, decode(path[2]), body.isJsonObject() ? body.getAsJsonObject() : null);
            } else if (path.length == 2 && path[1].equals("events") && method.equals("POST")) {
                app.events.add(body.toString());
                answer = success();
            } else {
                answer = null;
            }
        }
        respond(exchange, answer == null ? 404 : 200, answer == null ? "Not Found" : answer.toString());
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private JsonObject tokens(App app, String method, Map<String, String> query, JsonObject body) {
        if (method.equals("POST")) {
            String token = body.has("token") ? body.get("token").getAsString() : "";
            if (token.isEmpty() || !body.has("pushType") || !body.has("userId") || !body.has("agreement")) {
                return failure(40001, "token, pushType, userId and agreement are required.");
            }
            JsonObject old = body.has("oldToken") ? app.tokens.remove(body.get("oldToken").getAsString()) : null;
            JsonObject existing = app.tokens.get(token);
            JsonObject record = body.deepCopy();
            record.remove("oldToken");
            JsonObject before = existing != null ? existing : old;
            record.addProperty("activatedDateTime", before != null
                    ? before.get("activatedDateTime").getAsString() : Instant.now().toString());
            app.tokens.put(token, record);
            return success("token", token);
        }
        JsonObject record = app.tokens.get(query.get("token"));
        if (record == null || !record.get("pushType").getAsString().equals(query.get("pushType"))) {
            return failure(40401, "Token not found.");
        }
        if (method.equals("GET")) {
            return success("tokenInfo", record);
        }
        if (method.equals("DELETE")) {
            app.tokens.remove(query.get("token"));
            return success("token", record.get("token"));
        }
        return null;
    }

    private JsonObject tags(App app, String method, String userId, JsonObject body) {
        boolean known = false;
        for (JsonObject record : app.tokens.values()) {
            known |= record.get("userId").getAsString().equals(userId);
        }
        if (!known) {
            return failure(40401, "UserId not found.");
        }
        Set<String> tags = app.tags.computeIfAbsent(userId, key -> new LinkedHashSet<>());
        Set<String> given = new LinkedHashSet<>();
        if (body != null && body.has("tags")) {
            for (JsonElement tag : body.getAsJsonArray("tags")) {
                given.add(tag.getAsString());
            }
        }
        if (method.equals("PUT")) {
            tags.clear();
            tags.addAll(given);
        } else if (method.equals("POST")) {
            tags.addAll(given);
        } else if (method.equals("DELETE")) {
            tags.removeAll(given);
        } else if (!method.equals("GET")) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (String tag : tags) {
            array.add(tag);
        }
        return success("tags", array);
    }

    private static JsonObject header(boolean successful, int code, String message) {
        JsonObject header = new JsonObject();
        header.addProperty("isSuccessful", successful);
        header.addProperty("resultCode", code);
        header.addProperty("resultMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        return answer;
    }

    private static JsonObject success() {
        return header(true, 0, "SUCCESS");
    }

    private static JsonObject success(String key, JsonElement value) {
        JsonObject answer = success();
        answer.add(key, value);
        return answer;
    }

    private static JsonObject success(String key, String value) {
        JsonObject answer = success();
        answer.addProperty(key, value);
        return answer;
    }

    private static JsonObject failure(int code, String message) {
        return header(false, code, message);
    }
}

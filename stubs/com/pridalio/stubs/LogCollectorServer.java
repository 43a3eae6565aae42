/*
 * Stand-in for the log collector and its settings endpoint (the maker's servers, not obtainable
 * here): an HTTP server on 127.0.0.1. It serves the settings of each app key that it was given,
 * takes log posts, keeps every log that it received and answers each one: a log is accepted when
 * its app key is known and it has a type, a level and a message. Point the SDK at it with the app
 * meta-data key com.pridalio.logger.collector.url set to getUrl().
 */
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogCollectorServer extends LocalHttpServer {

    private final Map<String, JSONObject> filters = new ConcurrentHashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();

    /**
     * Starts the server on the port (0 picks a free one).
     */
    public LogCollectorServer(int port) throws IOException {
        listen(port, "/");
    }

    /**
     * Makes the app key known, with the settings' "filter" object (null: every filter off).
     */
    public void addApp(String appKey, JSONObject filter) throws JSONException {
        filters.put(appKey, filter != null ? filter : new JSONObject()
                .put("logLevelFilter", new JSONObject().put("enable", false).put("logLevel", "DEBUG"))
                .put("logTypeFilter", new JSONObject().put("enable", false).put("logType", new JSONArray()))
                .put("logDuplicateFilter", new JSONObject().put("enable", false).put("expiredTime", 2000)));
    }

    /**
     * Waits until a received log has the value under the key, and returns the first such log, or
     * null after the timeout.
     */
    public synchronized JSONObject awaitLog(String key, Object value, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (JSONObject log : logs) {
                if (value.equals(log.opt(key))) {
                    return log;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /**
     * Returns how many received logs have the value under the key.
     */
    public synchronized int count(String key, Object value) {
        int count = 0;
        for (JSONObject log : logs) {
            if (value.equals(log.opt(key))) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.length == 4 && "logsconf".equals(path[3])) {
                JSONObject filter = filters.get(path[2]);
                if (filter == null) {
                    respond(exchange, 404, new JSONObject().put("status", 404).toString());
                    return;
                }
                JSONObject enabled = new JSONObject().put("enable", true);
                respond(exchange, 200, new JSONObject().put("status", 200).put("result", new JSONObject()
                        .put("api-version", path[1]).put("log", enabled).put("session", enabled)
                        .put("crash", enabled)
                        .put("networkinsights", new JSONObject().put("enable", false).put("urls", new JSONArray()))
                        .put("filter", filter)).toString());
            } else if ("POST".equals(exchange.getRequestMethod()) && path.length == 3 && "log".equals(path[2])) {
                respond(exchange, 200, receive(new JSONArray(read(exchange))).toString());
            } else {
                respond(exchange, 404, "");
            }
        } catch (JSONException e) {
            respond(exchange, 400, e.toString());
        }
    }

    private synchronized JSONObject receive(JSONArray received) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < received.length(); i++) {
            JSONObject log = received.getJSONObject(i);
            logs.add(log);
            boolean accepted = filters.containsKey(log.optString("appKey")) && log.has("logType")
                    && log.has("logLevel") && log.has("logMessage");
            results.put(new JSONObject().put("resultCode", accepted ? 0 : 400)
                    .put("resultMessage", accepted ? "Success" : "The log needs a known app key, a type, a level and a message."));
        }
        notifyAll();
        return envelope(0, "Success").put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
    }

}

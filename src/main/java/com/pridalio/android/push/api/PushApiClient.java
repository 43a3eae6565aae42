/*
 * Turns each push server operation into an HTTP call on the shared worker pool. Each public method
 * picks a method and a path, then calls submit. submit sends the call through send and applies a
 * Parser to the checked JSON body. send rejects non-2xx statuses and bodies whose header is not
 * successful. submit reports those, I/O failures and bad JSON through one onFailure call, and
 * otherwise calls onSuccess once.
 */
package com.pridalio.android.push.api;

import android.content.Context;
import android.net.Uri;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.concurrent.DefaultExecutor;
import com.pridalio.android.push.error.PushErrorInfo;
import com.pridalio.android.push.util.ToStringUtils;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the push server on a worker thread. Every answer carries a header; one that is not
 * successful, or an HTTP error, reaches the callback as a {@link ToastPushException} with the
 * server's code. The app's meta-data key {@value #API_URL_KEY}, when set, names the server in
 * place of the service zone's host.
 */
public class PushApiClient {

    static final String API_URL_KEY = "com.pridalio.push.api.url";

    /**
     * Reads the token string from the top level of the answer body, for both registration and
     * release.
     */
    private static final Parser<String> TOKEN = new Parser<String>() {
        @Override
        public String parse(JSONObject body) throws JSONException {
            return body.getString("token");
        }
    };

    /**
     * Keeps the tags in the server's order, and a repeated tag appears once. A missing tags array
     * throws JSONException, which is reported as a failure with code -1.
     */
    private static final Parser<Set<String>> TAGS = new Parser<Set<String>>() {
        @Override
        public Set<String> parse(JSONObject body) throws JSONException {
            JSONArray array = body.getJSONArray("tags");
            Set<String> tags = new LinkedHashSet<>();
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
            return tags;
        }
    };

    private final String baseUrl;

    public PushApiClient(Context context, ServiceZone serviceZone) {
        this.baseUrl = apiUrl(context, serviceZone);
    }

    /**
     * The meta-data value wins over the zone. Otherwise ALPHA and BETA get their own hosts and
     * every other zone gets the default one. With no meta-data, a null zone makes the switch throw
     * NullPointerException in the constructor.
     */
    private static String apiUrl(Context context, ServiceZone serviceZone) {
        String url = ApplicationInfo.getMetaDataString(context, API_URL_KEY);
        if (url != null) {
            return url;
        }
        switch (serviceZone) {
            case ALPHA:
                return "https://alpha-api-push.cloud.pridalio.com";
            case BETA:
                return "https://beta-api-push.cloud.pridalio.com";
            default:
                return "https://api-push.cloud.pridalio.com";
        }
    }

    /**
     * Both parts are percent-encoded so that characters such as '&' or '+' cannot break the query.
     * For example, token "a+b" and type "FCM" give tokens?token=a%2Bb&pushType=FCM.
     */
    private static String tokenPath(String token, String pushType) {
        return "tokens?token=" + Uri.encode(token) + "&pushType=" + Uri.encode(pushType);
    }

    private static String tagPath(UserTagRequest request) {
        return "users/" + Uri.encode(request.getUserId()) + "/tags";
    }

    /**
     * Runs on the caller's thread, so a JSON failure here throws IllegalArgumentException before
     * any request is queued.
     */
    private static JSONObject tagBody(UserTagRequest request) {
        try {
            return new JSONObject().put("tags", new JSONArray(request.getTags()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void queryTokenInfo(String appKey, QueryTokenInfoRequest request, ApiCallback<TokenInfo> callback) {
        submit("GET", appKey, tokenPath(request.getToken(), request.getPushType()), null, callback,
                new Parser<TokenInfo>() {
                    @Override
                    public TokenInfo parse(JSONObject body) throws JSONException {
                        // The record sits under tokenInfo. If that object or one of its required
                        // fields is missing, the call fails.
                        return TokenInfo.from(body.getJSONObject("tokenInfo"));
                    }
                });
    }

    public void registerToken(String appKey, RegisterTokenRequest request, ApiCallback<String> callback) {
        submit("POST", appKey, "tokens", request.toJSONObject(), callback, TOKEN);
    }

    public void unregisterToken(String appKey, UnregisterTokenRequest request, ApiCallback<String> callback) {
        submit("DELETE", appKey, tokenPath(request.getToken(), request.getPushType()), null, callback, TOKEN);
    }

    public void getUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        submit("GET", appKey, tagPath(request), null, callback, TAGS);
    }

    public void setUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        submit("PUT", appKey, tagPath(request), tagBody(request), callback, TAGS);
    }

    public void addUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        submit("POST", appKey, tagPath(request), tagBody(request), callback, TAGS);
    }

    public void removeUserTags(String appKey, UserTagRequest request, ApiCallback<Set<String>> callback) {
        submit("DELETE", appKey, tagPath(request), tagBody(request), callback, TAGS);
    }

    /**
     * Sends one analytics event, such as a notification being opened.
     */
    public void sendEvent(String appKey, JSONObject event, ApiCallback<JSONObject> callback) {
        // Hands back the whole answer body, header included.
        submit("POST", appKey, "events", event, callback, new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject body) {
                return body;
            }
        });
    }

    /**
     * Returns at once. The request and the callback run on a pool thread, so callers that need the
     * UI thread must switch to it themselves.
     */
    private <T> void submit(final String method, final String appKey, final String path,
                            final JSONObject body, final ApiCallback<T> callback, final Parser<T> parser) {
        DefaultExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T value;
                try {
                    value = parser.parse(send(method, appKey, path, body));
                } catch (ToastPushException e) {
                    callback.onFailure(e);
                    return;
                } catch (IOException | JSONException e) {
                    callback.onFailure(new ToastPushException(-1, e));
                    return;
                }
                callback.onSuccess(value);
            }
        });
    }

    private JSONObject send(String method, String appKey, String path, JSONObject body)
            throws IOException, JSONException {
        // For app key "k" and path "tokens", the URL is the base URL, then the fixed API prefix,
        // then /k/tokens. The app key is encoded here, but the path arrives already built.
        DefaultHttpRequest.Builder builder = DefaultHttpRequest.newBuilder()
                .setUrl(baseUrl + "/push/v2.4/appkeys/" + Uri.encode(appKey) + "/" + path)
                .setMethod(method)
                .addHeader("Content-Type", "application/json; charset=UTF-8");
        // GET calls and the token DELETE pass no body; the tag-removal DELETE does send one.
        if (body != null) {
            builder.setBody(body.toString());
        }
        HttpResponse response = HttpClient.execute(builder.build(), DefaultHttpResponse.class);
        // A non-2xx status is reported with the HTTP status as its code, before the body is
        // parsed.
        if (!response.isSuccessful()) {
            throw new ToastPushException(response.getCode(), ToStringUtils.httpErrorMessage(response));
        }
        JSONObject json = new JSONObject(response.getBody());
        // A 2xx answer can still be a failure: the header's isSuccessful flag decides, and the
        // header's code becomes the exception's code. A body without a header object throws
        // JSONException.
        JSONObject header = json.getJSONObject("header");
        if (!header.getBoolean("isSuccessful")) {
            throw new ToastPushException(PushErrorInfo.from(header));
        }
        return json;
    }

    private interface Parser<T> {
        T parse(JSONObject body) throws JSONException;
    }
}

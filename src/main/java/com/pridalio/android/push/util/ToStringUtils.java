/*
 * Static helpers that turn an HTTP response or JSON-like values into readable text. None of them
 * throws on bad JSON; each falls back to plain toString output.
 */
package com.pridalio.android.push.util;

import com.pridalio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ToStringUtils {

    private ToStringUtils() {
    }

    public static String httpErrorMessage(HttpResponse response) {
        String body = response.getBody();
        body = body != null ? body : "(empty)";
        // Example: code 404, message "Not Found" and a null body give "(404) Not Found", a
        // newline, then "(empty)".
        return String.format(Locale.getDefault(), "(%d) %s\n%s", response.getCode(), response.getMessage(), body);
    }

    public static Object nestedToString(Object value) {
        if (value == null) {
            return JSONObject.NULL.toString();
        }

        try {
            // Text that parses as a JSON object comes back as a JSONObject, so it nests as an
            // object when put into other JSON; any other text comes back as a string.
            return new JSONObject(value.toString());
        } catch (JSONException ignore) {
            return value.toString();
        }
    }

    public static String toString(JSONObject jsonObject) {
        try {
            // Indents by two spaces; a null object yields the text of JSONObject.NULL.
            return jsonObject != null ? jsonObject.toString(2) : JSONObject.NULL.toString();
        } catch (JSONException ignore) {
            return jsonObject.toString();
        }
    }
}

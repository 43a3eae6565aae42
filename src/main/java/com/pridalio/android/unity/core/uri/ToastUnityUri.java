package com.pridalio.android.unity.core.uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The URI pattern of an engine action, such as {@code toast://logger/{projectKey}/log}: a request
 * URI matches when it has as many '/' segments and each one equals the pattern's, a
 * {@code {name}} segment taking any value as the path variable {@code name}.
 */
public class ToastUnityUri {

    private final String pattern;
    private final String[] segments;

    private ToastUnityUri(String pattern) {
        this.pattern = pattern;
        this.segments = pattern.split("/", -1);
    }

    public static ToastUnityUri parse(String pattern) {
        return new ToastUnityUri(pattern);
    }

    public String toUriString() {
        return pattern;
    }

    public boolean matches(String requestUri) {
        return match(requestUri) != null;
    }

    /**
     * Returns the path variables of a matching request URI; empty if it does not match.
     */
    public Map<String, String> getPathVariables(String requestUri) {
        Map<String, String> variables = match(requestUri);
        return variables != null ? variables : new HashMap<String, String>();
    }

    private Map<String, String> match(String requestUri) {
        if (requestUri == null) {
            return null;
        }
        String[] requestSegments = requestUri.split("/", -1);
        if (requestSegments.length != segments.length) {
            return null;
        }
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.startsWith("{") && segment.endsWith("}")) {
                variables.put(segment.substring(1, segment.length() - 1), requestSegments[i]);
            } else if (!segment.equals(requestSegments[i])) {
                return null;
            }
        }
        return variables;
    }
}

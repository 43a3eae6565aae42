/*
 * Routes push audit events to the shared audit logger under one category. Every public method
 * funnels into log, which merges fixed fields, optional detail entries and a stack trace into one
 * map. The overloads only preset the level and pass null for the ids they lack.
 */
package com.pridalio.android.push.audit;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the push SDK's audit logs (a failed registration, a refreshed token, an empty message)
 * through the SDK's audit logger, with the action, push type, user id and token they concern.
 */
public final class PushAuditLogger {
    private static final String CATEGORY = "push-audit";

    private PushAuditLogger() {
    }

    public static void traceError(Context context, String action, String message,
                                  Map<String, Object> detail, Throwable throwable) {
        // Same as logError: both log at ERROR with no push type, user id or token.
        log(context, LogLevel.ERROR, action, message, null, null, null, detail, throwable);
    }

    public static void traceError(Context context, String action, String message, String pushType,
                                  String userId, String token, Map<String, Object> detail,
                                  Throwable throwable) {
        log(context, LogLevel.ERROR, action, message, pushType, userId, token, detail, throwable);
    }

    public static void traceWithOldToken(Context context, String action, String message,
                                         String pushType, String userId, String token,
                                         String oldToken) {
        // The replaced token goes into detail, so it is logged under oldToken beside the new
        // token, at INFO level.
        Map<String, Object> detail = new HashMap<>();
        detail.put("oldToken", oldToken);
        log(context, LogLevel.INFO, action, message, pushType, userId, token, detail, null);
    }

    public static void logError(Context context, String action, String message,
                                Map<String, Object> detail, Throwable throwable) {
        log(context, LogLevel.ERROR, action, message, null, null, null, detail, throwable);
    }

    public static void log(Context context, LogLevel level, String action, String message,
                           String pushType, String userId, String token,
                           Map<String, Object> detail, Throwable throwable) {
        // The four id keys are always present and hold null when not given. HashMap keeps no
        // order.
        Map<String, Object> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("pushType", pushType);
        fields.put("userId", userId);
        fields.put("token", token);
        if (detail != null) {
            // Added after the fixed keys, so a detail entry named action, pushType, userId or
            // token replaces that field.
            fields.putAll(detail);
        }
        if (throwable != null) {
            // The stack trace, as text, replaces any detail entry named exception.
            fields.put("exception", Log.getStackTraceString(throwable));
        }
        AuditLogger.getInstance(context).log(CATEGORY, level, message, fields);
    }
}

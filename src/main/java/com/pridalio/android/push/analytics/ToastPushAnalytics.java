/*
 * Builds delivery-receipt events from a received message and posts them to the push server, using
 * the app key and service zone saved in push preferences at initialization. Callers first build
 * the event with getAnalyticsEvent and then pass it to sendEvent. The result is only logged, so
 * callers learn nothing of success or failure.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.PushApiClient;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.message.ToastPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what the user did with a message whose sender asked for delivery receipts, such as
 * "OPENED", to the push server of the app key that was initialized.
 */
public final class ToastPushAnalytics {
    private static final String TAG = "ToastPushAnalytics";

    private ToastPushAnalytics() {
    }

    public static JSONObject getAnalyticsEvent(Context context, String eventType, ToastPushMessage message) {
        JSONObject event = new JSONObject();
        // If a put fails, the event is still returned with the fields set before the failure, and
        // it can be sent as is.
        try {
            // eventDateTime is the device clock in milliseconds since the epoch, taken when the
            // event is built, not when it is sent.
            event.put("eventType", eventType)
                    .put("messageId", message.getMessageId())
                    .put("pushType", message.getPushType())
                    .put("receiptData", message.getReceiptData())
                    .put("eventDateTime", System.currentTimeMillis());
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to make the event", e);
        }
        return event;
    }

    public static void sendEvent(Context context, JSONObject event) {
        PushPreferences preferences = PushPreferences.getPreferences(context);
        // Both values are needed to reach the server. Without them the event is logged and
        // discarded, with no retry.
        if (preferences.getAppKey() == null || preferences.getServiceZone() == null) {
            PushLog.w(TAG, "ToastPush has never been initialized; the event is dropped: " + event);
            return;
        }
        new PushApiClient(context, preferences.getServiceZone()).sendEvent(preferences.getAppKey(), event,
                new ApiCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject value) {
                        PushLog.d(TAG, "Event sent: " + value);
                    }

                    @Override
                    public void onFailure(ToastPushException e) {
                        PushLog.w(TAG, "Failed to send the event", e);
                    }
                });
    }
}

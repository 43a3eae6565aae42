/*
 * Carries a notification action from a posted notification to the broadcast receiver. The Builder
 * fills in the action type, notification id, channel, push message and optional string parameters,
 * and aims the intent at NotificationActionReceiver; fromIntent rebuilds the same fields from a
 * received Intent. Both paths end in populateExtras, which writes the fields as extras under fixed
 * keys. The two sides therefore stay in step only while the key strings and parameter names match.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

class NotificationActionIntent extends Intent {

    private static final String TAG = NotificationActionIntent.class.getSimpleName();

    /**
     * Optional string values, keyed by enum name; each constant's name is the extra key both when
     * written and when read back.
     */
    protected enum IntentParameter {
        REPLY_INPUT_ID,
        OPEN_URL_LINK,
    }

    /**
     * Keys of the four required extras; fromIntent returns null if any one of them is absent.
     */
    private static final String TYPE_EXTRA = "toast.push.action.type";
    private static final String NOTIFICATION_ID_EXTRA = "toast.push.action.notification.id";
    private static final String NOTIFICATION_CHANNEL_EXTRA = "toast.push.action.notification.channel";
    private static final String MESSAGE_EXTRA = "toast.push.action.message";

    private final PushAction.ActionType actionType;
    private final int notificationId;
    private final String notificationChannel;
    private final ToastPushMessage message;
    private final EnumMap<IntentParameter, String> parameters;

    public static NotificationActionIntent fromIntent(Intent intent) {
        // Validates in order and returns null at the first failure, so callers must handle null:
        // all four required extras must be present, the id must not be below zero, the channel
        // must be non-empty, and the message extra must be a ToastPushMessage.
        if(!intent.hasExtra(TYPE_EXTRA) || !intent.hasExtra(NOTIFICATION_ID_EXTRA) ||
                !intent.hasExtra(NOTIFICATION_CHANNEL_EXTRA) || !intent.hasExtra(MESSAGE_EXTRA)) {
            return null;
        }

        // Get TYPE_EXTRA info
        String actionTypeString = intent.getStringExtra(TYPE_EXTRA);
        PushAction.ActionType actionType = PushAction.ActionType.from(actionTypeString);

        // Get NOTIFICATION_ID_EXTRA info
        int notificationId = intent.getIntExtra(NOTIFICATION_ID_EXTRA, -1);
        // Presence was already checked, so the -1 default only comes back when the extra holds a
        // non-int value; any negative id is rejected, while zero passes.
        if (notificationId < 0) {
            PushLog.e(TAG, "notification id MUST be positive");
            return null;
        }

        // Get NOTIFICATION_CHANNEL_EXTRA info
        String channelId = intent.getStringExtra(NOTIFICATION_CHANNEL_EXTRA);
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        // Get MESSAGE_EXTRA info
        Parcelable messageParcel = intent.getParcelableExtra(MESSAGE_EXTRA);
        ToastPushMessage message;
        if (messageParcel instanceof ToastPushMessage) {
            message = (ToastPushMessage) messageParcel;
        } else {
            return null;
        }

        // Only parameters present in the received extras are copied, so an action without a URL or
        // reply input id yields a map without that key, and getParameter returns null for it.
        EnumMap<IntentParameter, String> parameters = new EnumMap<IntentParameter, String>(IntentParameter.class);
        IntentParameter[] intentParams = IntentParameter.values();
        for (final IntentParameter param : intentParams) {
            if (intent.hasExtra(param.toString())) {
                parameters.put(param, intent.getStringExtra(param.toString()));
            }
        }

        // The copy constructor keeps the received intent's extras and action, then populateExtras
        // rewrites the data URI with a fresh uuid.
        return new NotificationActionIntent(intent, actionType, notificationId, channelId, message, parameters);
    }

    private NotificationActionIntent(Intent intent, PushAction.ActionType type, int notificationId, String notificationChannel,
                            ToastPushMessage message, EnumMap<IntentParameter, String> parameters) {
        super(intent);
        this.actionType = type;
        this.notificationId = notificationId;
        this.notificationChannel = notificationChannel;
        this.message = message;
        this.parameters = parameters;

        populateExtras();
    }

    /**
     * The intent is explicit to NotificationActionReceiver in builder.context's package, so a
     * broadcast of it is delivered there.
     */
    private NotificationActionIntent(Builder builder) {
        super(builder.context, NotificationActionReceiver.class);

        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.parameters = builder.parameters;

        populateExtras();
    }

    /**
     * Runs last in both constructors; actionType must be non-null here because its toString is
     * written as the type extra.
     */
    private void populateExtras() {
        putExtra(TYPE_EXTRA, actionType.toString());
        putExtra(NOTIFICATION_ID_EXTRA, notificationId);
        putExtra(NOTIFICATION_CHANNEL_EXTRA, notificationChannel);
        putExtra(MESSAGE_EXTRA, message);

        // Notification.Action identity
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("notification")
                .authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString());

        for(Map.Entry<IntentParameter, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        // The random uuid query makes each intent's data unique; Android compares data when
        // matching PendingIntents, so intents for different actions that are otherwise equal do
        // not resolve to the same PendingIntent.
        setData(uriBuilder.build());
    }

    PushAction.ActionType getActionType() {
        return actionType;
    }

    String getParameter(IntentParameter param) {
        return parameters.get(param);
    }

    int getNotificationId() {
        return notificationId;
    }

    String getNotificationChannel() {
        return notificationChannel;
    }

    ToastPushMessage getMessage() {
        return message;
    }

    EnumMap<IntentParameter, String> getParameters() {
        return parameters;
    }

    /**
     * Collects fields for a new action intent; unset fields keep their defaults (id 0, the rest
     * null), so setActionType must be called before build.
     */
    static class Builder {
        private PushAction.ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private Context context;

        private EnumMap<IntentParameter, String> parameters;

        Builder(Context context) {
            this.context = context;
            this.parameters = new EnumMap<IntentParameter, String>(IntentParameter.class);
        }

        Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        Builder setActionType(PushAction.ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        Builder putParameter(IntentParameter key, String val){
            parameters.put(key, val);
            return this;
        }

        Builder setNotificationChannel(String channelId) {
            this.notificationChannel = channelId;
            return this;
        }

        /**
         * Each call makes a new intent with its own uuid. The built intent holds the same
         * parameter map object as this builder, so later putParameter calls change what its
         * getParameter returns, though not its already-written extras.
         */
        NotificationActionIntent build() {
            return new NotificationActionIntent(this);
        }
    }

}

/*
 * Pairs a parsed `ToastPushMessage` with its sender id, which is fixed at construction, and a
 * notification channel id, which a setter can replace later.
 */
package com.pridalio.android.push.message;

public class ToastRemoteMessage {
    private final ToastPushMessage message;
    private final String senderId;
    private String channelId;

    public ToastRemoteMessage(String channelId, ToastPushMessage message, String senderId) {
        this.channelId = channelId;
        this.message = message;
        this.senderId = senderId;
    }

    public String getChannelId() {
        return channelId;
    }

    public ToastPushMessage getMessage() {
        return message;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}

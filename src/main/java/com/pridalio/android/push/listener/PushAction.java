package com.pridalio.android.push.listener;

import android.text.TextUtils;

import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * TOAST Push Action 클래스 입니다. Notification Action 정보를 담습니다.
 */
public class PushAction {
    private final ActionType actionType;
    private int notificationId;
    private final String notificationChannel;
    private final ToastPushMessage message;
    private CharSequence userText;

    /**
     * Action의 종류를 가져옵니다.
     *
     * @return the action type
     */
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public ToastPushMessage getMessage() {
        return message;
    }

    /**
     * Gets notification channel.
     *
     * @return the notification channel
     */
    public String getNotificationChannel() {
        return notificationChannel;
    }

    /**
     * Gets notification id.
     *
     * @return the notification id
     */
    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Gets user text.
     *
     * @return the user text
     */
    public CharSequence getUserText() {
        return userText;
    }

    /**
     * Instantiates a new Push action.
     *
     * @param builder the builder
     */
    private PushAction(Builder builder) {
        // Channel and message are required. actionType, notificationId (default 0) and userText
        // are taken as given, and userText may be null.
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    /**
     * Gets the Builder.
     *
     * @param actionType the action type
     * @return the builder
     */
    public static Builder newBuilder(ActionType actionType) {
        return new Builder(actionType);
    }

    @Override
    public String toString() {
        return "PushAction{" +
                "actionType='" + actionType.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    /**
     * Notification Action 타입 입니다.
     */
    public enum ActionType {
        /**
         * Text를 입력 받는 Notification Action 입니다.
         */
        REPLY,
        /**
         * 앱을 실행해주는 Notification Action 입니다.
         */
        OPEN_APP,
        /**
         * 외부 URL로 이동하는 Notification Action 입니다.
         */
        OPEN_URL,
        /**
         * Notification을 삭제하는 Notification Action 입니다.
         */
        DISMISS;

        /**
         * Button type으로부터 {@link ActionType} 변환을 수행합니다. {@link ButtonInfo.ButtonType#UNKNOWN}은 불가능합니다.
         *
         * @param buttonType the button type
         * @return the action type
         */
        public static ActionType from(ButtonInfo.ButtonType buttonType) {
            // Relies on every ButtonType name other than UNKNOWN matching an ActionType name. A
            // name without a match makes valueOf throw IllegalArgumentException.
            if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
            } else {
                return from(buttonType.name());
            }
        }

        /**
         * Name 문자열로부터 {@link ActionType} 변환을 수행합니다. 정의되지 않은 문자열에 대해서는 불가능합니다.
         *
         * @param actionName the action name
         * @return the action type
         */
        public static ActionType from(String actionName) {
            // Null is rejected here too, since TextUtils.isEmpty treats null as empty. Matching is
            // exact and case-sensitive: "REPLY" maps to REPLY, while "reply" throws
            // IllegalArgumentException.
            if (TextUtils.isEmpty(actionName)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            } else {
                return ActionType.valueOf(actionName);
            }
        }
    }


    /**
     * The type Builder.
     */
    public static class Builder {
        /**
         * The constant TAG.
         */
        public static final String TAG = "PushAction$Builder";
        private final ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private CharSequence userText;

        /**
         * Instantiates a new Builder.
         *
         * @param actionType the action type
         */
        public Builder(ActionType actionType) {
            this.actionType = actionType;
        }

        /**
         * Sets notification id.
         *
         * @param notificationId the notification id
         * @return this builder
         */
        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * Sets notification channel.
         *
         * @param notificationChannel the notification channel
         * @return this builder
         */
        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        /**
         * Sets message.
         *
         * @param message the message
         * @return this builder
         */
        public Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Sets user text.
         *
         * @param userText the user text
         * @return this builder
         */
        public Builder setUserText(CharSequence userText) {
            this.userText = userText;
            return this;
        }

        /**
         * Build {@link PushAction}
         *
         * @return the push action
         */
        public PushAction build() {
            // Nothing is validated before this call. It throws IllegalArgumentException when the
            // channel or message was not set.
            return new PushAction(this);
        }
    }
}

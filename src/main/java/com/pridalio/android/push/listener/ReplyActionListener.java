package com.pridalio.android.push.listener;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Listener for notification reply action
 *
 * @deprecated 이전 버전 호환성을 제공합니다. {@link PushListener}를 사용하십시오.
 */
@Deprecated
public interface ReplyActionListener extends PushListener {
    /**
     * 메시지의 답장 버튼이 클릭 되면 불리는 함수 입니다.
     *
     * @param context Application context.
     * @param result  Reply action result
     */
    @Deprecated
    void onReceiveReplyAction(Context context, ReplyActionResult result);

    /**
     * 답장 버튼의 결과.
     */
    @Deprecated
    class ReplyActionResult {
        /**
         * Fields are set only by the constructor and have no setters, so a result never changes
         * after construction.
         */
        private Intent intent;
        private CharSequence userInput;
        private int notificationId;
        private String notificationChannel;
        private Map<String, String> extras;

        /**
         * Reply action result
         *
         * @param intent              인텐트
         * @param userInput           사용자 입력 글자
         * @param notificationId      노티피케이션 Id
         * @param notificationChannel the notification channel
         * @param extras              the extras
         */
        public ReplyActionResult(Intent intent, CharSequence userInput, int notificationId, String notificationChannel, Map<String, String> extras) {
            // Arguments are stored as passed, with no null checks. The intent and extras map are
            // kept by reference, so later changes to them by the caller show through the getters.
            this.intent = intent;
            this.userInput = userInput;
            this.notificationId = notificationId;
            this.notificationChannel = notificationChannel;
            this.extras = extras;
        }

        /**
         * Gets extras.
         *
         * @return the extras
         */
        @Deprecated
        public Map<String, String> getExtras() {
            return extras;
        }

        /**
         * Get intent.
         *
         * @return the intent
         */
        @Deprecated
        public Intent getIntent() {
            return intent;
        }

        /**
         * Gets notification channel.
         *
         * @return the notification channel
         */
        @Deprecated
        public String getNotificationChannel() {
            return notificationChannel;
        }

        /**
         * Gets notification id.
         *
         * @return the notification id
         */
        @Deprecated
        public int getNotificationId() {
            return notificationId;
        }

        /**
         * Get user input.
         *
         * @return the user input
         */
        @Deprecated
        public CharSequence getUserInput() {
            return userInput;
        }
    }
}

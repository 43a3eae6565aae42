/*
 * Writes log messages to Android Logcat, adding the stack trace of any given throwable after a
 * line break. Logcat cuts long entries, so the text is printed in pieces of at most 2000
 * characters, one Logcat entry each. Level filtering is a plain numeric comparison.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Loggable that writes to Logcat.
 */
public class LogcatLoggable implements Loggable {
    /**
     * Message Prefix
     */
    private String messagePrefix;

    /**
     * Returns the message prefix.
     *
     * @return Message Prefix String
     */
    @Override
    public String getMessagePrefix() {
        return messagePrefix;
    }

    /**
     * Sets the message prefix.
     *
     * @param messagePrefix Message Prefix String
     */
    @Override
    public void setMessagePrefix(String messagePrefix) {
        this.messagePrefix = messagePrefix;
    }

    @Override
    public boolean isLoggable(int configLevel, int level) {
        // A message passes when its level is at least the configured one; for example, configured
        // 3 with level 4 gives true, and level 2 gives false.
        return level >= configLevel;
    }

    @Override
    public void println(int priority, String tag, String message, Throwable tr) {
        String logMessage = "";
        if (message != null) {
            logMessage += message;
        }
        if (tr != null) {
            String stackTrace = Log.getStackTraceString(tr);
            logMessage += "\n" + stackTrace;
        }

        // Logcat Message MAX Length
        int messageMaxLength = 2000;
        int messesgaLength = logMessage.length();

        // The counter falls by 2000 on each pass, so 4500 characters print as 2000, 2000 and 500
        // (the counter goes 4500, 2500, 500, -1500). A null message with no throwable leaves the
        // length at 0, so nothing is printed.
        while (messesgaLength > 0) {
            String log;
            if (messesgaLength >= messageMaxLength) {
                log = logMessage.substring(0, messageMaxLength);
                logMessage = logMessage.substring(messageMaxLength);
            } else {
                log = logMessage;
            }

            Log.println(priority, tag, log);
            messesgaLength -= messageMaxLength;
        }
    }
}

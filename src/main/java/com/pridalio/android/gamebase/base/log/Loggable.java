package com.pridalio.android.gamebase.base.log;

/**
 * Where Logger writes: a level filter and a printer.
 */
public interface Loggable {
    String getMessagePrefix();

    void setMessagePrefix(String messagePrefix);

    boolean isLoggable(int configLevel, int level);

    void println(int priority, String tag, String message, Throwable tr);
}

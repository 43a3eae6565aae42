package com.pridalio.android.logger.api;

/**
 * Sends one {@link LogRequest} and returns the collector's answer.
 */
public interface LogSender {
    LoggingResponse send(LogRequest logRequest) throws LoggingException;
}

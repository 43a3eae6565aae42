/*
 * Builds an exception log whose level is always FATAL. The Builder collects the fields, and
 * build() checks that six of them are present before handing everything to the protected
 * constructor. That constructor forwards the values through ExceptionLog.Builder to the superclass
 * and sets LogLevel.FATAL itself. A second, package-private constructor wraps an existing
 * ExceptionLog by passing it straight to the superclass constructor.
 */
package com.pridalio.android.crash;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.Validate;

import java.util.Map;

/**
 * 로그 레벨이 FATAL 인 예외(크래시) 로그 데이터를 정의합니다. <br/>
 *
 * <p> 다음 매개 변수는 필수입니다: <br/>
 *      logType, logMessage, crashStyle, crashSymbolMethod, crashDumpData, transactionId </p>
 */
public class FatalCrashLog extends ExceptionLog {
    /**
     * Unlike the other constructor, this one sets no level of its own, so the result carries
     * whatever super(log) produces from the given log.
     */
    FatalCrashLog(ExceptionLog log) {
        super(log);
    }

    protected FatalCrashLog(String logType,
                            String logMessage,
                            String crashStyle,
                            String crashSymbolMethod,
                            String crashDumpData,
                            String transactionId,
                            String sessionId,
                            Map<String, Object> userFields) {
        // The level is fixed here and the Builder has no level setter, so callers of this path
        // cannot choose any level other than FATAL.
        super(new ExceptionLog.Builder()
                .setLogType(logType)
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(logMessage)
                .setCrashStyle(crashStyle)
                .setCrashSymbolMethod(crashSymbolMethod)
                .setCrashDumpData(crashDumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * {@code FatalCrashLog.Builder}는 {@link FatalCrashLog}객체를 생성을 돕습니다.
     */
    public static final class Builder {
        private String logType;
        private String logMessage;
        private String crashStyle;
        private String crashSymbolMethod;
        private String crashDumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        public Builder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * The required fields are checked in this order, so the first missing one decides the
         * failure. For example, a builder with only logType set stops at the logMessage check.
         * sessionId and userFields are never checked and may be passed on as null.
         */
        public FatalCrashLog build() {
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNullOrEmpty(logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
            Validate.notNullOrEmpty(crashSymbolMethod, "Crash symbol method cannot be null or empty.");
            Validate.notNullOrEmpty(crashDumpData, "Crash dump data cannot be null or empty.");
            Validate.notNullOrEmpty(transactionId, "Transaction ID cannot be null or empty.");
            return new FatalCrashLog(logType, logMessage, crashStyle, crashSymbolMethod,
                    crashDumpData, transactionId, sessionId, userFields);
        }

        public Builder setLogMessage(String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setCrashSymbolMethod(String crashSymbolMethod) {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        public Builder setCrashDumpData(String crashDumpData) {
            this.crashDumpData = crashDumpData;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        /**
         * Optional: build() does not validate it, so it may stay null.
         */
        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
    }
}

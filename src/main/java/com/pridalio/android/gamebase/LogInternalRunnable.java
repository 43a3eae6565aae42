/*
 * Packs one internal log call (report, level, tag, message and extras) into a Runnable; run passes
 * the stored values, in the same order, to the static GamebaseInternalReport.logInternal.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.logger.LogLevel;

import java.util.Map;

public final class LogInternalRunnable implements Runnable {

    private final GamebaseInternalReport report;
    private final LogLevel level;
    private final String tag;
    private final String message;
    /**
     * Raw Map whose contents are handed on exactly as given at construction.
     */
    private final Map extras;

    public LogInternalRunnable(final GamebaseInternalReport report, final LogLevel level, final String tag,
                               final String message, final Map extras) {
        this.report = report;
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.extras = extras;
    }

    @Override
    public final void run() {
        GamebaseInternalReport.logInternal(report, level, tag, message, extras);
    }
}

package com.pridalio.android.push.flow;

/**
 * One push task: it runs once and reports to the callback it was built with.
 */
public interface PushFlow {
    void execute();
}

package com.pridalio.android.push.tag;

import com.pridalio.android.push.PushResult;

import java.util.Set;

/**
 * Receives the user's tags after a tag call, on the UI thread.
 */
public interface UserTagCallback {
    void onResult(PushResult result, Set<String> tags);
}

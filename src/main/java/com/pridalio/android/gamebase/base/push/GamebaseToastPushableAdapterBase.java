package com.pridalio.android.gamebase.base.push;

import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Base of the per-push-type classes that PushAdapter loads by name (push.&lt;type&gt;.Push&lt;Type&gt;)
 * to check that the push type is usable. Nothing to check gives null.
 */
public class GamebaseToastPushableAdapterBase {
    public GamebaseException validate(Context context) {
        return null;
    }
}

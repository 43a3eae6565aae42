package com.pridalio.android.unity.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The actions that engine messages reach, each found by its URI pattern.
 */
public final class UnityActionRegistry {

    private static final List<UnityAction> actions = new CopyOnWriteArrayList<>();

    private UnityActionRegistry() {
    }

    public static void register(UnityAction action) {
        actions.add(action);
    }

    /**
     * Returns the first action whose pattern matches the URI, or null.
     */
    public static UnityAction getAction(String uri) {
        for (UnityAction action : actions) {
            if (action.getUri().matches(uri)) {
                return action;
            }
        }
        return null;
    }
}

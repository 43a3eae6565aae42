/*
 * Stand-in for the game engine's player class (Unity), which is not obtainable here: it holds the
 * engine's current Activity and keeps every message that the SDK sends to the engine, in order,
 * so that an example or a test can read them.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Each message as {gameObject, method, message}.
     */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }
}

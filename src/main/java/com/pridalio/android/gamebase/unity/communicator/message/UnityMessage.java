package com.pridalio.android.gamebase.unity.communicator.message;

import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

/**
 * A request from Unity: an engine message plus the game object and method that get the reply.
 */
public class UnityMessage extends EngineMessage {
    public String gameObjectName;
    public String responseMethodName;
}

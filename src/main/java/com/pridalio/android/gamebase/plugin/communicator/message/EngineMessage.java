package com.pridalio.android.gamebase.plugin.communicator.message;

/**
 * A request from the game engine, read with Gson: the scheme names the call, the handle pairs the
 * reply with it, jsonData and extraData carry its arguments.
 */
public class EngineMessage {
    public String scheme;
    public int handle;
    public String jsonData;
    public String extraData;
}

package com.pridalio.android.gamebase.plugin.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Indented JSON for the plug-in logs.
 */
public class GamebaseJsonUtil {
    private static final Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Text that is not JSON is returned as it is.
     */
    public static String toPrettyJsonString(String json) {
        try {
            return prettyGson.toJson(JsonParser.parseString(json));
        } catch (Exception e) {
            return json;
        }
    }

    public static String toPrettyJsonString(Object object) {
        return prettyGson.toJson(object);
    }
}

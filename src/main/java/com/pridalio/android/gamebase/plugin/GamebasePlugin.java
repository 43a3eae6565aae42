package com.pridalio.android.gamebase.plugin;

/**
 * The engine plug-in for Gamebase's own calls; its name labels the terms plug-in's messages. It
 * registers no schemes yet.
 */
public class GamebasePlugin {
}

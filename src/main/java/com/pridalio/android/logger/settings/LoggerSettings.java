package com.pridalio.android.logger.settings;

/**
 * Where a logger takes its settings from: CONSOLE fetches them from the settings server for its
 * app key; DEFAULT keeps the built-in ones (no filters).
 */
public enum LoggerSettings {
    CONSOLE, DEFAULT
}

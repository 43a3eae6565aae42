package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

/**
 * Gives the engine's current activity to the plug-ins (see GamebaseEngine).
 */
public interface GamebaseCurrentActivityListener {
    Activity onCurrentActivity();
}

/*
 * Keeps one process-wide list of event handlers and fans each message out to them.
 * notifyAllHandlers returns at once, and a launched coroutine calls every handler on the main
 * thread, one at a time.
 */
package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.base.coroutine.ComponentRegistry
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

object GamebaseEventHandlerManager {
    /**
     * The copy-on-write list lets handlers be added or removed during delivery, because the loop
     * walks a snapshot. Duplicates are kept, so a handler added twice receives each message twice.
     */
    private val handlers = CopyOnWriteArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addHandler(handler: GamebaseEventHandler) {
        handlers.add(handler)
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        ComponentRegistry.launch("GamebaseEventHandlerManager.notify") {
            for (handler in handlers) {
                withContext(Dispatchers.Main) {
                    handler.onReceive(message)
                }
            }
        }
    }

    @JvmStatic
    fun clearHandlers() {
        handlers.removeAll(handlers)
    }

    @JvmStatic
    fun removeHandler(handler: GamebaseEventHandler) {
        handlers.remove(handler)
    }
}

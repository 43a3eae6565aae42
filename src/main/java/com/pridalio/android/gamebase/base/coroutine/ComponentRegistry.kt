/*
 * All jobs share one scope whose SupervisorJob keeps a failed child from cancelling its siblings,
 * and whose exception handler logs the failure under the job's CoroutineName. Jobs run on
 * Dispatchers.IO unless launchWithName adds a dispatcher, which replaces IO for that job because
 * the later element of a context sum wins.
 */
package com.pridalio.android.gamebase.base.coroutine

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs the SDK's background jobs, each named for the log. A job that fails is logged and does not
 * cancel the others.
 */
object ComponentRegistry {
    private val errorHandler = CoroutineExceptionHandler { context, throwable ->
        Logger.e("ComponentRegistry", "${context[CoroutineName]?.name} failed: $throwable", throwable)
    }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + errorHandler)

    @JvmStatic
    fun launch(name: String = "ComponentRegistry", block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(CoroutineName(name), block = block)

    @JvmStatic
    fun launchWithName(name: String, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(CoroutineName(name) + dispatcher, block = block)
}

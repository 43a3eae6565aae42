package com.pridalio.android.gamebase.language

import android.content.Context
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A base class for [StringLoader] implementations.
 */
sealed class BaseStringLoader : StringLoader {

    abstract override fun loadString(context: Context, target: String, warnLog: Boolean): String?

    /**
     * Loads a resource synchronously.
     * @param context the context to use for loading the target.
     * @param target the target for loading string.
     * @param warnLog whether or not a warning log is outputted if the load fails.
     * @return the result of loading string.
     */
    fun loadResultBlocking(context: Context, target: String, warnLog: Boolean = true): LocalizedStringsResult {
        // Only null counts as failure; an empty string is still a success.
        val stringResult = loadString(context, target, warnLog)
        return stringResult?.let { result ->
            LocalizedStringsResult.successOfRaw(result)
        } ?: run {
            LocalizedStringsResult.failureOfRaw(null)
        }
    }

    /**
     * Loads a resource using a [Future].
     * @param context the context to use for loading the target.
     * @param target the target for loading string.
     * @param warnLog whether or not a warning log is outputted if the load fails.
     * @return the result of loading string.
     */
    fun loadResultFuture(context: Context, target: String, warnLog: Boolean = true): LocalizedStringsResult {
        val localizedStringsResult: LocalizedStringsResult
        // Each call gets its own executor, and the finally block shuts it down so the worker
        // thread can end after the task.
        val singleExecutor = Executors.newSingleThreadExecutor()
        val future = singleExecutor.submit(Callable {
            return@Callable loadResultBlocking(
                context,
                target,
                warnLog
            )
        })
        localizedStringsResult = try {
            // Waits at most 3000 ms. On timeout or any other error the task is cancelled with
            // interruption, and the failure result carries the exception.
            future.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            future.cancel(true)
            LocalizedStringsResult.failureOfRaw(null, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failureOfRaw(null, e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failureOfRaw(null, e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failureOfRaw(null, e)
        } finally {
            singleExecutor.shutdown()
        }
        return localizedStringsResult
    }

    /**
     * Loads a resource using a [Future].
     * @param context the context to use for loading the target.
     * @param target the target for loading string.
     * @param warnLog whether or not a warning log is outputted if the load fails.
     * @return the result of loading string.
     */
    fun loadStringFuture(context: Context, target: String, warnLog: Boolean = true): String? {
        val resultString: String?
        val singleExecutor = Executors.newSingleThreadExecutor()
        val future = singleExecutor.submit(Callable {
            return@Callable loadString(
                context,
                target,
                warnLog
            )
        })
        resultString = try {
            // A timeout or error gives null, the same as a string that failed to load, so callers
            // cannot tell the two cases apart.
            future.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            future.cancel(true)
            null
        } finally {
            singleExecutor.shutdown()
        }
        return resultString
    }
}

package com.pspdfkit.internal.utilities

import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.Callable

/** A generic interface for thread synchronisation helper methods. */
interface Threading {

    val isUiThread: Boolean

    val backgroundScheduler: Scheduler

    fun getBackgroundScheduler(thread: Int): Scheduler

    fun getIoScheduler(thread: Int): Scheduler

    fun getNewPriorityScheduler(name: String, thread: Int): PriorityScheduler

    /**
     * The Any bound makes Result non-null, so the callable cannot return null.
     */
    fun <Result : Any> runOnTheMainThread(callable: Callable<Result>): Result

    fun <Result : Any> postOnTheMainThread(callable: Callable<Result>): Result

    /** Executes callback on the main thread. Is non-blocking even when trying to run in the main thread */
    fun postOnTheMainThread(runnable: Runnable)

    /** Executes callback on the main thread. Is blocking when trying to run in the main thread */
    fun runOnTheMainThread(runnable: Runnable)

    /**
     * Throws IllegalStateException with the given message when called off the UI thread.
     */
    fun ensureUiThread(exceptionMessage: String) {
        if (!isUiThread) {
            throw IllegalStateException(exceptionMessage)
        }
    }

    /**
     * Throws IllegalStateException with the given message when called on the UI thread.
     */
    fun ensureBackgroundThread(exceptionMessage: String) {
        if (isUiThread) {
            throw IllegalStateException(exceptionMessage)
        }
    }
}

/*
 * Provides the Android side of the threading interface. CPU work goes to one priority scheduler
 * sized to the processor count, and IO work goes to RxJava's shared io scheduler. Runnables reach
 * the main thread through a Handler bound to the main looper. Callables run on the main thread
 * through a blocking Single, so the caller receives the result or the exception.
 */
package com.pspdfkit.internal.utilities

import android.os.Handler
import android.os.Looper
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * Android's implementation of threading.
 */
internal class AndroidThreading : Threading {
    private val mainThreadExecutor: Executor
    private val computationScheduler: PriorityScheduler

    init {
        // One thread per available processor, so an 8-core device gets a limit of 8.
        computationScheduler =
            getNewPriorityScheduler("pspdfkit-computation", Runtime.getRuntime().availableProcessors())
        mainThreadExecutor = UiThreadExecutor()
    }

    override fun ensureBackgroundThread(methodName: String) {
        super.ensureBackgroundThread(methodName)
    }

    override fun ensureUiThread(methodName: String) {
        super.ensureUiThread(methodName)
    }

    override fun getBackgroundScheduler(): Scheduler {
        // Without an explicit priority, work is queued at priority 5 on the shared computation
        // scheduler.
        return getBackgroundScheduler(5)
    }

    override fun getBackgroundScheduler(priority: Int): Scheduler {
        return computationScheduler.priority(priority)
    }

    override fun getIoScheduler(threadLimit: Int): Scheduler {
        // The threadLimit argument is not used here.
        return Schedulers.io()
    }

    override fun getNewPriorityScheduler(threadName: String, threadLimit: Int): PriorityScheduler {
        return PriorityScheduler(threadName, threadLimit)
    }

    override fun isUiThread(): Boolean {
        // A thread without a looper has a null myLooper, so it counts as not being the UI thread.
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * Posting a runnable always queues on the main looper, even from the UI thread, so the work runs later.
     * The run variants and the callable post variant execute immediately when already on the UI thread.
     */
    override fun postOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, false)
    }

    override fun <Result : Any> postOnTheMainThread(callable: Callable<Result>): Result {
        return executeOnTheMainThread(callable, true)
    }

    override fun runOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, true)
    }

    override fun <Result : Any> runOnTheMainThread(callable: Callable<Result>): Result {
        return executeOnTheMainThread(callable, true)
    }

    private fun executeOnTheMainThread(runnable: Runnable, runDirectlyIfOnUiThread: Boolean) {
        if (runDirectlyIfOnUiThread && isUiThread()) {
            runnable.run()
        } else {
            mainThreadExecutor.execute(runnable)
        }
    }

    private fun <Result : Any> executeOnTheMainThread(
        callable: Callable<Result>,
        runDirectlyIfOnUiThread: Boolean
    ): Result {
        try {
            // Both callable variants pass true, so the blocking path is only taken off the UI
            // thread. This keeps the main thread from blocking while it waits for work queued on
            // itself.
            val result = if (runDirectlyIfOnUiThread && isUiThread()) {
                callable.call()
            } else {
                Single.fromCallable(callable)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .blockingGet()
            }
            return result!!
        } catch (e: Exception) {
            // Exceptions.propagate rethrows runtime exceptions and errors unchanged and wraps
            // checked exceptions in a RuntimeException.
            throw Exceptions.propagate(e)
        }
    }

    private class UiThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // The command goes to the end of the main message queue and runs after any messages
            // already pending there.
            mainThreadHandler.post(command)
        }
    }
}

/*
 * Holds an object that becomes available later and runs callbacks against it on the main thread
 * once it exists. A single-slot ReplaySubject carries the object to queued callbacks.
 * notifyObjectInitialized stores the object, emits it and completes the subject, so waiting and
 * later subscribers each receive it once. finish cancels queued callbacks and swaps in a fresh
 * subject, so the holder can be initialized again with a new object.
 */
package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.observers.DisposableMaybeObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject

internal class LazyObjectHolder<T : Any> {

    fun interface Function<T : Any?> {
        fun apply(t: T)
    }

    private var lazyObject: T? = null
    private var tasksSubject: ReplaySubject<T> = ReplaySubject.create(1)

    private val tasksScheduler: Scheduler = Schedulers.single()

    private var asyncErrorHandler: Consumer<Throwable>? = null

    private var disposables: CompositeDisposable = CompositeDisposable()

    constructor() {}
    constructor(instance: T) {
        notifyObjectInitialized(instance)
    }

    fun setAsyncErrorHandler(asyncErrorHandler: Consumer<Throwable>?) {
        this.asyncErrorHandler = asyncErrorHandler
    }

    @SuppressLint("CheckResult")
    @JvmOverloads
    fun execute(function: Function<T>, forceAsync: Boolean = false) {
        // The handler is read once here, so tasks already queued keep the handler that was set
        // when they were enqueued, even if setAsyncErrorHandler is called later.
        val asyncErrorHandler = asyncErrorHandler

        // Run the function right away when the object is ready, no tasks are pending and we are
        // on the UI thread; otherwise queue it until the object has been initialized.
        val nonNull = lazyObject
        // The hasObservers check keeps the order: if task A is still waiting on the subject, a
        // later task B is queued behind it rather than running before A.
        if (nonNull != null && !forceAsync && !tasksSubject.hasObservers() && Modules.getThreading().isUiThread) {
            function.apply(nonNull)
        } else {
            // firstElement takes only the replayed object, so each queued task runs at most once,
            // on the main thread.
            disposables.add(tasksSubject.firstElement()
                .subscribeOn(tasksScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableMaybeObserver<T>() {
                    override fun onError(throwable: Throwable) {
                        PdfLog.e("PSPDF.LazyObjectHolder", throwable, throwable.message)
                    }

                    override fun onComplete() {
                    }

                    override fun onSuccess(target: T) {
                        try {
                            function.apply(target)
                        } catch (error: Throwable) {
                            if (asyncErrorHandler != null) {
                                try {
                                    asyncErrorHandler.accept(error)
                                } catch (illegalThrow: Throwable) {
                                    // Fatal errors from the handler are rethrown; any other error
                                    // is only logged so it does not reach the scheduler.
                                    Exceptions.throwIfFatal(illegalThrow)
                                    PdfLog.w(
                                        "PSPDF.LazyObjectHolder",
                                        illegalThrow,
                                        "Custom error handler illegally threw unhandled exception."
                                    )
                                }
                            } else {
                                // With no handler set, the error is rethrown inside the
                                // main-thread callback.
                                throw error
                            }
                        }
                    }
                })
            )
        }
    }

    val isInitialized: Boolean
        get() = lazyObject != null

    fun finish() {
        val wasInitialized = isInitialized

        // Reset the lazy holder field.
        lazyObject = null

        // Dispose all pending tasks.
        disposables.clear()

        // Complete upstream if it was initialized, otherwise they will receive onComplete without successful onSuccess.
        if (wasInitialized) {
            // Completing the old subject ends its stream before it is replaced.
            tasksSubject.onComplete()
        }

        // Reset upstream.
        tasksSubject = ReplaySubject.create(1)
    }

    fun get(): T? {
        return lazyObject
    }

    val async: Single<T>
        get() {
            val lazyObject = lazyObject
            return if (lazyObject != null) {
                Single.just(lazyObject)
            } else {
                // If the object is not ready yet, the Single resolves on the main thread once
                // notifyObjectInitialized emits it.
                tasksSubject
                    .firstOrError()
                    .subscribeOn(tasksScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }

    val nonNull: T
        get() {
            val lazyObject = lazyObject
            // Call this only after initialization; use isInitialized or async when that is not
            // certain.
            Preconditions.requireState(lazyObject != null, "lazy object was null")
            return lazyObject!!
        }

    fun hasEnqueuedTasks(): Boolean {
        return tasksSubject.hasObservers()
    }

    fun notifyObjectInitialized(target: T) {
        // Only the first object is kept; later calls are ignored until finish resets the holder.
        if (lazyObject == null) {
            lazyObject = target
            if (!tasksSubject.hasComplete()) {
                tasksSubject.onNext(target)
                tasksSubject.onComplete()
            }
        }
    }
}

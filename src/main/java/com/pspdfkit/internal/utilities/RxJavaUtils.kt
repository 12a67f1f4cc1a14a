@file:JvmName("RxJavaUtils")

package com.pspdfkit.internal.utilities

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

/**
 * Safely disposes of a [Disposable] if it seems to not already be disposed or null and runs an [Action]
 *
 * Use this method instead of only ['Disposable.dispose'] whenever you can, to avoid bugs where
 * you may try to dispose a disposed [Disposable].
 *
 * @param runnable an optional action that will be executed after disposal of the [Disposable]
 * @return always null
 */
@JvmOverloads
fun Disposable?.safelyDispose(runnable: Action? = null): Disposable? {
    // The action runs only when this call did the disposing; null or already disposed skips it.
    if (this != null && !isDisposed) {
        this.dispose()
        runnable?.run()
    }
    // Returning null lets a caller assign the result back to clear its own reference.
    return null
}
/**
 * Utility method to add a [Disposable] to a [CompositeDisposable] and return the disposable.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.add(this)
    return this
}

/**
 * Utility method to create a [Maybe] of a given [T] if the object is not null, returns [Maybe.empty] otherwise.
 */
fun <T> T?.maybeOfNullable(): Maybe<T> {
    // Maybe.just rejects null, hence the explicit empty branch.
    return if (this != null) {
        Maybe.just(this)
    } else {
        Maybe.empty()
    }
}

package com.lanredor.android.utils.extensions.android

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Returns a [Lazy] that can be used as a property delegate to
 * find an activity's child view by ID.
 *
 * @param res the view's resource identifier.
 * @return a [Lazy].
 */
fun <T : View> Activity.findActivityViewLazy(
    @IdRes res: Int
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // The lookup runs on first access and is cached, so that access must come after the layout is
    // set. Unsynchronized, so it is meant for a single thread.
    findViewById(res)
}

/**
 * Returns a [Lazy] that can be used as a property delegate to
 * find a view.
 *
 * @param res the view's resource identifier.
 * @return a [Lazy].
 */
fun <T : View> View.findViewLazy(
    @IdRes res: Int
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Searches this view and its descendants, once.
    findViewById(res)
}

/**
 * Returns a [Lazy] that can be used as a property delegate to
 * find an fragment's child view by ID.
 *
 * @param res the view's resource identifier.
 * @return a [Lazy].
 */
fun <T : View> Fragment.findFragmentViewLazy(
    @IdRes res: Int
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Throws IllegalArgumentException if first read while the Fragment has no view. The found view
    // stays cached afterwards.
    requireNotNull(view).findViewById(res)
}

/**
 * Returns a [Lazy] that can be used as a property delegate to
 * find an holder's child view by ID.
 *
 * @param res the view's resource identifier.
 * @return a [Lazy].
 */
fun <T : View> RecyclerView.ViewHolder.findHolderViewLazy(
    @IdRes res: Int
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Looked up once per holder, which then keeps the result across rebinds.
    itemView.findViewById(res)
}

package com.pspdfkit.internal.utilities

import android.view.View

/**
 * Whether a view's visibility is set to [android.view.View.VISIBLE].
 */
val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Sets the visibility of a view to [android.view.View.VISIBLE] if [isVisible] is true. Otherwise sets to [android.view.View.GONE].
 *
 * @param isVisible boolean indicating whether view should be visible or not
 */
fun View.setVisible(isVisible: Boolean) {
    // false gives GONE, not INVISIBLE, so the view also gives up its layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

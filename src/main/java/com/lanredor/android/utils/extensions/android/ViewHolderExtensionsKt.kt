package com.lanredor.android.utils.extensions.android

import android.content.Context
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Returns the [Context] of the view holder.
 */
val RecyclerView.ViewHolder.context: Context
    get() = itemView.context

/**
 * Convenience method to get an Android string from string resource ID.
 *
 * @return The string value
 */
fun RecyclerView.ViewHolder.getString(@StringRes resId: Int): String {
    // Resolved through the itemView's context, so the value follows that view's configuration.
    return context.getString(resId)
}

/**
 * Convenience method to get an Android string from string resource ID with string formatting.
 *
 * @return The string value
 */
fun RecyclerView.ViewHolder.getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
    // The spread operator passes each element as its own format argument rather than one array.
    return context.getString(resId, *formatArgs)
}

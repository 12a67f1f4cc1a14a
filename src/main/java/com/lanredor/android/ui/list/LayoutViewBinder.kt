package com.lanredor.android.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Convenient [ViewBinder] that uses a given [layoutId] to create a view for the provided view type
 * in the view holder creation event.
 * For the view holder creation, the view binder override the [createHolder] method that provides
 * an already inflated view for you to create the target [VH].
 *
 */
abstract class LayoutViewBinder<M : Any, VH: RecyclerView.ViewHolder>(
    @LayoutRes private val layoutId: Int
) : ViewBinder<M, VH> {

    override fun createViewHolder(parent: ViewGroup): VH {
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches item views itself; passing parent
        // still applies the root's XML layout params.
        val view = layoutInflater.inflate(layoutId, parent, false)
        return createHolder(view)
    }

    /**
     * Creates the dedicated view holder directly using the provided [view].
     */
    abstract fun createHolder(view: View): VH

}

package com.lanredor.android.ui.list

import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * This ViewBinderAdapter is specially made to use with the Paging library [Pager].
 *
 * A RecyclerView's adapter using the Paging library, used for binding data from a list of [M] to the [VH] views,
 * using the provided [viewBinder].
 *
 * @see PagingDataAdapter
 */
class PagingViewBinderAdapter<M: Any, VH: RecyclerView.ViewHolder>(
    private val viewBinder: ViewBinder<M, VH>
) : PagingDataAdapter<M, VH>(PagingViewBinderDiffCallback(viewBinder)) {
    override fun onBindViewHolder(holder: VH, position: Int) {
        // getItem is nullable for unloaded placeholders; binders get a non-null M, so bound
        // positions are expected to be loaded.
        @Suppress("UNCHECKED_CAST")
        viewBinder.bindViewHolder(getItem(position) as M, holder)
    }

    /**
     * viewType is ignored: with one binder every holder comes from it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        viewBinder.createViewHolder(parent)

    override fun onViewRecycled(holder: VH) = viewBinder.onViewRecycled(holder)

    override fun onViewDetachedFromWindow(holder: VH) {
        viewBinder.onViewDetachedFromWindow(holder)
    }

    /**
     * Used when PagingData is submitted; the same binder rules decide identity, contents and
     * payloads.
     */
    private class PagingViewBinderDiffCallback<M : Any>(
        private val viewBinder: ViewBinder<M, *>
    ) : DiffUtil.ItemCallback<M>() {

        override fun areItemsTheSame(oldItem: M, newItem: M): Boolean =
            viewBinder.areItemsTheSame(oldItem, newItem)

        override fun areContentsTheSame(oldItem: M, newItem: M): Boolean =
            viewBinder.areContentsTheSame(oldItem, newItem)

        override fun getChangePayload(oldItem: M, newItem: M): Any? =
            viewBinder.getChangePayload(oldItem, newItem)
    }
}

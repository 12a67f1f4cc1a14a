package com.lanredor.android.ui.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView's adapter used for binding data from a list of [M] to the [VH] views,
 * using the provided [viewBinder].
 * The [ViewBinder] notably defines how to handle view creation and data compatibility.
 */
class ViewBinderAdapter<M: Any, VH: RecyclerView.ViewHolder> (
    private val viewBinder: ViewBinder<M, VH>
) : ListAdapter<M, VH>(ViewBinderDiffCallback(viewBinder)) {

    override fun onBindViewHolder(holder: VH, position: Int) {
        viewBinder.bindViewHolder(getItem(position), holder)
    }

    /**
     * viewType is ignored: with one binder every holder comes from it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        viewBinder.createViewHolder(parent)

    override fun onViewRecycled(holder: VH) = viewBinder.onViewRecycled(holder)

    /**
     * Detaching from the window is routed to the binder's onViewDetachedFromWindow hook.
     */
    override fun onViewDetachedFromWindow(holder: VH) {
        viewBinder.onViewDetachedFromWindow(holder)
    }

    /**
     * Copies the given [list] when it is a [MutableList], so that later changes to it don't
     * affect the list observed by the underlying list differ.
     * @see [androidx.recyclerview.widget.AsyncListDiffer.submitList]
     */
    override fun submitList(list: List<M>?) {
        // AsyncListDiffer ignores a resubmitted same instance and diffs on a background thread, so
        // a mutable list is snapshotted first.
        super.submitList(if (list is MutableList) list.toList() else list)
    }

    /**
     * Copies the given [list] when it is a [MutableList], so that later changes to it don't
     * affect the list observed by the underlying list differ.
     * @see [androidx.recyclerview.widget.AsyncListDiffer.submitList]
     */
    override fun submitList(list: List<M>?, commitCallback: Runnable?) {
        super.submitList(if (list is MutableList) list.toList() else list, commitCallback)
    }

    /**
     * DiffUtil asks the binder for identity and content equality; a null payload from
     * getChangePayload means a full rebind.
     */
    private class ViewBinderDiffCallback<M: Any>(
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

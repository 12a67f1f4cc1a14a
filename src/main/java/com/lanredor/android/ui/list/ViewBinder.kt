package com.lanredor.android.ui.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Utility interface to handle binding for a type based [RecyclerView.Adapter].
 * @see [ViewBinderAdapter] for a RecyclerView.Adapter using a [ViewBinder].
 */
interface ViewBinder<M: Any, VH: RecyclerView.ViewHolder> {

    /**
     * Binds an instance of [M] to the displayed [holder].
     */
    fun bindViewHolder(item: M, holder: VH)

    /**
     * Creates an view holder for the given [parent].
     */
    fun createViewHolder(parent: ViewGroup): VH

    /**
     * Called by RecyclerView when a view created by the adapter for this ViewBinder has been recycled.
     *
     * A view is recycled when a user scrolls away from the view.
     * The adapter can then re-use the view by re-binding it to a new set of data.
     *
     * @param holder The recycled view holder.
     * @see RecyclerView.Adapter#onViewRecycled(RecyclerView.ViewHolder)
     */
    fun onViewRecycled(holder: VH) = Unit

    /**
     * Called by RecyclerView when a view created by the adapter for this ViewBinder has been
     * detached from its window.
     *
     * @param holder The view holder being detached.
     * @see RecyclerView.Adapter#onViewDetachedFromWindow(RecyclerView.ViewHolder)
     */
    fun onViewDetachedFromWindow(holder: VH) = Unit

    /**
     * Called by the [DiffUtil.ItemCallback] when it needs to check if two items presented in
     * [RecyclerView.Adapter] represent the same item.
     */
    fun areItemsTheSame(oldItem: M, newItem: M): Boolean

    /**
     * Called by the [DiffUtil.ItemCallback] when it needs to check if two items presented in
     * [RecyclerView.Adapter] have the same data.
     */
    fun areContentsTheSame(oldItem: M, newItem: M): Boolean

    /**
     * Called by the [DiffUtil.ItemCallback] when it needs to know about the change in the item
     * @see [DiffUtil.ItemCallback.getChangePayload]
     */
    fun getChangePayload(oldItem: M, newItem: M): Any? = null

}

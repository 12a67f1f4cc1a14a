package com.lanredor.android.ui.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView's adapter using a list of [Any] and that allows multiple kind of view holders and
 * delegating binding to multiple [ViewBinder] instances.
 *
 * To use this ListAdapter you can use the provided [Builder] to register multiple [ViewBinder]s
 * with this adapter. Multiple [ViewBinder] can handle the same data type, we always pick the first
 * one registered to determine the view holder type for the given model.
 *
 * This also allows handling polymorphism using the same [ViewBinder] for various subtypes that can
 * be handled similarly or a different one. /!\ if you register multiple view binders handling
 * polymorphic behaviour, make sure to only handle the polymorphic models your target in the
 * [Builder.addViewBinderFor] method. The order depends on how you register your binders.
 *
 */
class MultiTypeListAdapter private constructor (private val viewBindersHolder: ViewBindersHolder) :
    ListAdapter<Any, RecyclerView.ViewHolder>(HolderDiffCallback(viewBindersHolder)) {

    /**
     * A builder for the [MultiTypeListAdapter] that allows registering [ViewBinder] to the
     * corresponding data type handled by this [ViewBinder].
     *
     * Multiple [ViewBinder] can handle the same data type, we always pick the first one registered
     * to determine the view holder type for the given model.
     *
     */
    class Builder {

        /**
         * Parallel lists: resolver i returns i or null, and i indexes viewBinders and serves as
         * the RecyclerView view type.
         */
        private val indexResolvers = ArrayList<(Any) -> Int?>()
        private val viewBinders = ArrayList<ViewBinder<Any, RecyclerView.ViewHolder>>()

        /**
         * Allows to add a [ViewBinder] that handles models of [T] data type that respects the
         * [accepts] given predicate.
         */
        fun <T : Any> addViewBinder(viewBinder: ViewBinder<T, *>, accepts: (Any) -> Boolean): Builder =
            apply {
                // Size is read before adding, so the index equals the binder's position; the third
                // binder registered gets view type 2.
                val index = viewBinders.size
                // The cast erases T; only items the predicate accepts reach this binder, so the
                // predicate must admit only T instances.
                @Suppress("UNCHECKED_CAST")
                viewBinders.add(viewBinder as ViewBinder<Any, RecyclerView.ViewHolder>)
                indexResolvers.add {
                    if (accepts(it)) index else null
                }
            }

        /**
         * Allows to add a [ViewBinder] that handles a specific model type.
         */
        fun <T : Any, M: T> addViewBinderFor(modelClass: Class<M>, viewBinder: ViewBinder<T, *>): Builder =
            addViewBinder(viewBinder) {
                // Exact class match: a subclass instance is not accepted by its parent's class;
                // use addViewBinder with an is-check for subtypes.
                it.javaClass == modelClass
            }

        /**
         * Builds the [MultiTypeListAdapter] from the registered [ViewBinder] using
         * [addViewBinder] or [addViewBinderFor] methods.
         */
        fun build() = MultiTypeListAdapter(
            ViewBindersHolder(
                viewBinders,
                indexResolvers
            )
        )
    }

    /**
     * Resolves the binder the same way getItemViewType did, so it matches the binder that created
     * this holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        viewBindersHolder.getViewBinderFor(item).bindViewHolder(item, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        viewBindersHolder.getViewBinderAt(viewType).createViewHolder(parent)

    /**
     * holder.itemViewType is the binder index recorded at creation; no item needs to be resolved
     * again.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        viewBindersHolder.getViewBinderAt(holder.itemViewType).onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        viewBindersHolder.getViewBinderAt(holder.itemViewType).onViewDetachedFromWindow(holder)
    }

    /**
     * Copies the given [list] when it is a [MutableList], so that later changes to it don't
     * affect the list observed by the underlying list differ.
     * @see [androidx.recyclerview.widget.AsyncListDiffer.submitList]
     */
    override fun submitList(list: List<Any>?) {
        // The copy keeps later caller changes from reaching the list held by the differ.
        super.submitList(if (list is MutableList) list.toList() else list)
    }

    /**
     * Copies the given [list] when it is a [MutableList], so that later changes to it don't
     * affect the list observed by the underlying list differ.
     * @see [androidx.recyclerview.widget.AsyncListDiffer.submitList]
     */
    override fun submitList(list: List<Any>?, commitCallback: Runnable?) {
        super.submitList(if (list is MutableList) list.toList() else list, commitCallback)
    }

    /**
     * The first matching resolver in registration order wins; an item no binder accepts throws
     * IllegalArgumentException.
     */
    override fun getItemViewType(position: Int): Int {
        return viewBindersHolder.resolveItemViewType(getItem(position))
    }

    private class HolderDiffCallback(
        private val viewBindersHolder: ViewBindersHolder
    ) : DiffUtil.ItemCallback<Any>() {

        /**
         * Items of different runtime classes are never the same, and this keeps newItem of the
         * class the binder resolved from oldItem handles.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem::class != newItem::class) {
                return false
            }
            return viewBindersHolder.getViewBinderFor(oldItem).areItemsTheSame(oldItem, newItem)
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem::class != newItem::class) {
                return false
            }
            return viewBindersHolder.getViewBinderFor(oldItem).areContentsTheSame(oldItem, newItem)
        }

        /**
         * A null payload for items of different classes asks RecyclerView for a full rebind.
         */
        override fun getChangePayload(oldItem: Any, newItem: Any): Any? {
            if (oldItem::class != newItem::class) {
                return null
            }
            return viewBindersHolder.getViewBinderFor(oldItem).getChangePayload(oldItem, newItem)
        }
    }

    private class ViewBindersHolder(
        private val viewBinders: List<ViewBinder<Any, RecyclerView.ViewHolder>>,
        private val indexResolvers: List<(Any) -> Int?>
    ) {

        /**
         * Linear scan over all resolvers on every call, so cost grows with the number of
         * registered binders.
         */
        fun resolveItemViewType(item: Any): Int = indexResolvers
            .firstNotNullOfOrNull { it(item) }
            ?: throw IllegalArgumentException("Can't resolve the item view type for item $item.")

        fun getViewBinderFor(item: Any): ViewBinder<Any, RecyclerView.ViewHolder> =
            getViewBinderAt(resolveItemViewType(item))

        fun getViewBinderAt(itemViewType: Int): ViewBinder<Any, RecyclerView.ViewHolder> =
            viewBinders[itemViewType]

    }

    /**
     * create { addViewBinderFor(...) } configures a Builder and builds the adapter in one
     * expression.
     */
    companion object Factory {

        fun create(configure: Builder.() -> Unit) = Builder().apply(configure).build()

    }

}

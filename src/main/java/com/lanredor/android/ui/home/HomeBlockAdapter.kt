/*
 * Renders one home-page section as a block: a header showing the section's title above a
 * horizontal carousel of its publications. The hosting adapter wraps each inflated
 * item_home_book_block view in a BlockViewHolder and calls bind for every collection. bind sets
 * the title, points the header click at the SectionClickListener and hands the publications to a
 * per-holder inner adapter built on PublicationAdapter in CAROUSEL style. Clicks on publications
 * inside the carousel go straight to the PublicationClickListener given to the constructor.
 */
package com.lanredor.android.ui.home

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.android.getString

/**
 * A view binder to display a [LocalPublicationCollection] as a block of publications.
 */
class HomeBlockAdapter(
    private val listener: SectionClickListener,
    private val publicationListener: PublicationAdapter.PublicationClickListener,
) : LayoutViewBinder<
    LocalPublicationCollection, HomeBlockAdapter.BlockViewHolder>(R.layout.item_home_book_block
) {

    /**
     * Uses data-class equality, so a collection counts as the same item only when both its type
     * and its publication list match.
     */
    override fun areItemsTheSame(
        oldItem: LocalPublicationCollection,
        newItem: LocalPublicationCollection,
    ): Boolean = oldItem == newItem

    /**
     * Contents are judged by section type alone.
     */
    override fun areContentsTheSame(
        oldItem: LocalPublicationCollection,
        newItem: LocalPublicationCollection,
    ): Boolean = oldItem.type == newItem.type

    override fun bindViewHolder(
        item: LocalPublicationCollection,
        holder: BlockViewHolder,
    ) {
        holder.bind(item)
    }

    override fun createHolder(view: View): BlockViewHolder = BlockViewHolder(view)


    /** The [BlockViewHolder] displays the sub-collections of publications grouped by sections. */
    inner class BlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val headerView: View by findHolderViewLazy(R.id.home_title)
        private val moreButton: View by findHolderViewLazy(R.id.btn_more)
        private val recyclerView: RecyclerView by findHolderViewLazy(com.lanredor.ebiblio.R.id.recyclerView)

        // Each holder owns its own inner adapter, so a recycled block reuses it and only swaps its
        // list in bind.
        private val bookAdapter = ViewBinderAdapter(
            PublicationAdapter(
                layout = PublicationAdapter.LayoutStyle.CAROUSEL,
                listener = publicationListener,
            )
        )

        init {
            headerView.isVisible = true
            moreButton.isVisible = true
            recyclerView.apply {
                isVisible = true
                adapter = bookAdapter
                layoutManager = LinearLayoutManager(context).also {
                    it.orientation = LinearLayoutManager.HORIZONTAL
                }
                // Turned off so the carousel does not take part in nested scrolling with the
                // scrolling parent.
                isNestedScrollingEnabled = false
                itemAnimator = DefaultItemAnimator().also {
                    // Without change animations, an update to an existing carousel item rebinds in
                    // place instead of cross-fading.
                    it.supportsChangeAnimations = false
                }
            }
        }

        private fun onHeaderClick(item: LocalPublicationCollection, v: View) {
            listener.onSectionClick(item)
        }

        /** Apply an item to the holder. */
        fun bind(item: LocalPublicationCollection) {
            titleView.text = getString(item.type.getTitleRes())
            // Set on every bind so the click reports the collection currently shown, since holders
            // are recycled across sections.
            headerView.setOnClickListener { onHeaderClick(item, it) }
            bookAdapter.submitList(item.publications)
        }
    }

    /** Notify that a section header was clicked. */
    fun interface SectionClickListener {
        fun onSectionClick(item: LocalPublicationCollection)
    }
}

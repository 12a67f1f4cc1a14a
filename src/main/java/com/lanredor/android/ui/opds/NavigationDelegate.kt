/*
 * Binds one block of a catalogue feed: a header title with an optional "more" button, above a
 * nested vertical list of navigation links. Each holder owns an inner adapter, built once, whose
 * item clicks go to the listener's openLink. The header's more button calls onHeaderMoreClicked
 * with the block's title bean. Blocks are identified by their header title and redrawn when their
 * link list changes.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.bean.opds.OpdsNavigationBean
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import org.readium.r2.shared.publication.Link

/**
 * A block of navigation links under its header: a tap on a link opens it, a tap on the header's
 * "more" opens the block's own feed.
 */
class NavigationDelegate(private val listener: NavigationListener) :
    LayoutViewBinder<OpdsNavigationBean, NavigationDelegate.ViewHolder>(R.layout.item_navigation_block) {

    interface NavigationListener {
        fun openLink(item: Link)
        fun onHeaderMoreClicked(homeTitleBean: HomeTitleBean)
    }

    override fun createHolder(view: View) = ViewHolder(view)

    override fun bindViewHolder(item: OpdsNavigationBean, holder: ViewHolder) = holder.bind(item)

    /**
     * Two blocks without a title both compare as null, so they count as the same item.
     */
    override fun areItemsTheSame(oldItem: OpdsNavigationBean, newItem: OpdsNavigationBean) =
        oldItem.titleItemBeam?.title == newItem.titleItemBeam?.title

    override fun areContentsTheSame(oldItem: OpdsNavigationBean, newItem: OpdsNavigationBean) =
        oldItem.linkList == newItem.linkList

    /**
     * The holder is inner so it can reach the delegate's listener for both click paths.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val moreButton: View by findHolderViewLazy(R.id.btn_more)
        private val recyclerView: RecyclerView by findHolderViewLazy(com.lanredor.ebiblio.R.id.recyclerView)
        /**
         * Each holder creates its own adapter and keeps it across binds; each bind only swaps the
         * list.
         */
        private val adapter = ViewBinderAdapter(NavigationAdapter(object : NavigationAdapter.OnItemClickListener {
            override fun onItemClick(link: Link) = listener.openLink(link)
        }))

        /**
         * Set once in init, so rebinding a recycled holder does not rebuild the nested list's
         * layout manager or adapter.
         */
        init {
            recyclerView.layoutManager = LinearLayoutManager(itemView.context)
            recyclerView.adapter = adapter
        }

        fun bind(item: OpdsNavigationBean) {
            val title = item.titleItemBeam
            titleView.text = title?.title
            // The button shows only when showMore is true; a missing title or a false flag hides
            // it.
            moreButton.isVisible = title?.showMore == true
            // The click listener is set again on each bind, so it captures the current block's
            // title and not that of a block the holder showed before.
            moreButton.setOnClickListener { title?.let { listener.onHeaderMoreClicked(it) } }
            adapter.submitList(item.linkList)
        }
    }
}

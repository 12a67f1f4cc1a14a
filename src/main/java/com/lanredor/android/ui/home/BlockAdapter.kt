/*
 * Binds one home-screen block per row: a titled header, a horizontal strip of publications and one
 * status view chosen from the block's BlockStatus. Each BlockViewHolder owns its own inner
 * ViewBinderAdapter built on PublicationAdapter2 in HOME layout. Publication taps go to
 * publicationListener, while header, sign-in and retry taps go to listener with the block's
 * OPDSBookshelfModel. On every bind the holder sets all status views to gone before showing the
 * one for the current status, since holders are reused across blocks.
 */
package com.lanredor.android.ui.home

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.OPDSBookshelfModel
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.extensions.android.findHolderViewLazy

class BlockAdapter(
    private val listener: BlockAdapter.BlockListener,
    private val publicationListener: PublicationAdapter2.PublicationListener,
) : LayoutViewBinder<BlockItem, BlockAdapter.BlockViewHolder>(R.layout.item_home_book_block) {

    /**
     * Each callback receives the whole OPDSBookshelfModel of the tapped block: onMoreClick comes
     * from the header, onSignInClick from the SIGN_IN state and onRetryClick from FAILURE with a
     * retry link.
     */
    interface BlockListener {
        fun onMoreClick(opdsBookshelfModel: OPDSBookshelfModel)
        fun onSignInClick(opdsBookshelfModel: OPDSBookshelfModel)
        fun onRetryClick(opdsBookshelfModel: OPDSBookshelfModel)
    }

    companion object {
        private const val MAX_ITEM_COUNT = 20
    }

    /**
     * Data class equality compares status as well as the model, so the same shelf in a new status
     * counts as a different item.
     */
    override fun areItemsTheSame(oldItem: BlockItem, newItem: BlockItem): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: BlockItem, newItem: BlockItem): Boolean {
        return oldItem.opdsBookshelfModel.id == newItem.opdsBookshelfModel.id
    }

    override fun createHolder(view: View): BlockViewHolder {
        return BlockViewHolder(view)
    }

    override fun bindViewHolder(item: BlockItem, holder: BlockViewHolder) {
        holder.bind(item)
    }

    /**
     * Inner class so each holder can reach listener and publicationListener; the nested list is
     * wired once per holder in init, not on each bind.
     */
    inner class BlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val headerView: View by findHolderViewLazy(R.id.home_title)
        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val moreButton: View by findHolderViewLazy(R.id.btn_more)
        private val recyclerView: RecyclerView by findHolderViewLazy(com.lanredor.ebiblio.R.id.recyclerView)
        private val progressBar: ProgressBar by findHolderViewLazy(com.lanredor.ebiblio.R.id.progressBar)
        private val emptyLayout: LinearLayout by findHolderViewLazy(R.id.empty_layout)
        private val retryLayout: LinearLayout by findHolderViewLazy(R.id.retry_layout)
        private val retryButton: TextView by findHolderViewLazy(R.id.retry_btn)
        private val signInButton: TextView by findHolderViewLazy(R.id.sign_in_btn)
        private val adapter = ViewBinderAdapter(
            PublicationAdapter2(PublicationAdapter2.LayoutType.HOME, publicationListener)
        )

        init {
            headerView.isVisible = true
            recyclerView.run {
                adapter = this@BlockViewHolder.adapter
                layoutManager = LinearLayoutManager(context).apply {
                    orientation = RecyclerView.HORIZONTAL
                }
                isNestedScrollingEnabled = false
            }
        }

        fun bind(item: BlockItem) {
            titleView.text = item.opdsBookshelfModel.title
            // True for SUCCESS with a moreLink, or for EMPTY with a profile link in the
            // authentication document; START, SIGN_IN and FAILURE always give false.
            val moreAvailable =
                (item.status == BlockItem.BlockStatus.SUCCESS && item.opdsBookshelfModel.moreLink != null) || (item.status == BlockItem.BlockStatus.EMPTY && item.opdsBookshelfModel.authenticationDocument?.profileLink != null)
            moreButton.isVisible = moreAvailable
            headerView.apply {
                // The listener is set on every bind but only forwards when moreAvailable, which
                // the lambda captures from this bind.
                setOnClickListener {
                    if (moreAvailable) {
                        listener.onMoreClick(
                            item.opdsBookshelfModel
                        )
                    }
                }
            }

            // Only the first publications of the block are shown
            val itemCount = item.opdsBookshelfModel.publications.size.coerceAtMost(MAX_ITEM_COUNT)
            // With 35 publications itemCount is 20 and indices 0 to 19 are submitted; with 5, all
            // five are. The list is submitted in every status but only shown for SUCCESS.
            adapter.submitList(item.opdsBookshelfModel.publications.subList(0, itemCount))

            // A recycled holder may still show the previous block's status view, so everything is
            // hidden first and the when below reveals at most one.
            recyclerView.isGone = true
            progressBar.isGone = true
            emptyLayout.isGone = true
            retryLayout.isGone = true
            signInButton.isGone = true

            when (item.status) {
                BlockItem.BlockStatus.START -> {
                    progressBar.isVisible = true
                }
                BlockItem.BlockStatus.EMPTY -> {
                    emptyLayout.isVisible = true
                }
                BlockItem.BlockStatus.SIGN_IN -> {
                    signInButton.isVisible = true
                    signInButton.setOnClickListener {
                        listener.onSignInClick(item.opdsBookshelfModel)
                    }
                }
                BlockItem.BlockStatus.FAILURE -> {
                    // Without a retryLink, a FAILURE block shows none of the status views, only
                    // the header.
                    if (item.opdsBookshelfModel.retryLink != null) {
                        retryLayout.isVisible = true
                        retryButton.setOnClickListener {
                            listener.onRetryClick(item.opdsBookshelfModel)
                        }
                    }
                }
                BlockItem.BlockStatus.SUCCESS -> {
                    recyclerView.isVisible = true
                }
            }
        }
    }
}

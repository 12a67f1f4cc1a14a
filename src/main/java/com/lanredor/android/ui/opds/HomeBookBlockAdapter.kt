/*
 * Binds one home-page book block per list row: a title header, then one of five content views
 * chosen by the block's load status. The outer binder tells rows apart by id, decides whether to
 * rebind by full equality, creates one BlockViewHolder per row and passes each bind to it. Each
 * holder copies the block's books into its own list and gives that list to a nested
 * ViewBinderAdapter wrapping PublicationAdapter2, which receives itemListener. Header taps reach
 * listener only when the header's showMore flag is set.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.ui.home.PublicationAdapter2
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.extensions.android.findHolderViewLazy

class HomeBookBlockAdapter(
    private val mContext: FragmentActivity,
    private val listener: OnTitleClickListener,
    private val itemListener: PublicationAdapter2.PublicationListener
) : LayoutViewBinder<HomeBookBlockBean, HomeBookBlockAdapter.BlockViewHolder>(R.layout.item_home_book_block) {

    /**
     * Compares with equals, so a block keeping its id is rebound when any field that
     * HomeBookBlockBean's equality covers changes, such as its status.
     */
    override fun areContentsTheSame(oldItem: HomeBookBlockBean, newItem: HomeBookBlockBean): Boolean {
        return oldItem == newItem
    }

    /**
     * Identity is the id alone: a block arriving with an id already shown updates that row instead
     * of being treated as a new row.
     */
    override fun areItemsTheSame(oldItem: HomeBookBlockBean, newItem: HomeBookBlockBean): Boolean {
        return oldItem.id == newItem.id
    }

    override fun bindViewHolder(item: HomeBookBlockBean, holder: BlockViewHolder) {
        holder.bind(item)
    }

    override fun createHolder(view: View): BlockViewHolder {
        return BlockViewHolder(view)
    }

    inner class BlockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set at the start of every bind; setupBookList dereferences it with !!, so it must only
         * run after bind.
         */
        var currentBean: HomeBookBlockBean? = null
        private val homeTitleView by findHolderViewLazy<View>(R.id.home_title)
        private val titleView by findHolderViewLazy<TextView>(com.lanredor.ebiblio.R.id.tv_title)
        private val subTitleView by findHolderViewLazy<TextView>(R.id.tv_subTitle)
        private val moreButton by findHolderViewLazy<View>(R.id.btn_more)

        private val recyclerView by findHolderViewLazy<RecyclerView>(com.lanredor.ebiblio.R.id.recyclerView)
        private val progressBar by findHolderViewLazy<ProgressBar>(com.lanredor.ebiblio.R.id.progressBar)
        private val emptyLayout by findHolderViewLazy<LinearLayout>(R.id.empty_layout)
        private val retryLayout by findHolderViewLazy<LinearLayout>(R.id.retry_layout)
        private val signInButton by findHolderViewLazy<TextView>(R.id.sign_in_btn)
        private val retryButton by findHolderViewLazy<TextView>(R.id.retry_btn)

        /**
         * One nested adapter per holder, reused for whichever block the holder is rebound to.
         */
        protected val adapter = ViewBinderAdapter(PublicationAdapter2(PublicationAdapter2.LayoutType.HOME, itemListener))

        /**
         * Holder-owned copy of the current block's books, cleared and refilled whenever
         * setupBookList finds a non-null list.
         */
        var bookList: MutableList<OpdsPublication> = ArrayList()

        init {
            // The header is made visible once at creation and stays visible for every block this
            // holder shows.
            homeTitleView.visibility = View.VISIBLE
        }

        fun bind(data: HomeBookBlockBean) {
            this.currentBean = data
            data.titleItemBeam?.let {
                titleView.text = it.title
                subTitleView.text = it.subTitle
                // A hidden More button still leaves the header clickable, but onTitleClicked
                // ignores taps when showMore is false.
                moreButton.visibility = if (it.showMore) View.VISIBLE else View.GONE

                // 点击逻辑
                homeTitleView.setOnClickListener { view ->
                    onTitleClicked(it)
                }
            }

            // Each branch makes exactly one of recyclerView, progressBar, emptyLayout, retryLayout
            // and signInButton visible and hides the other four.
            when (data.status) {
                HomeBookBlockBean.Status.START -> {
                    recyclerView.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    emptyLayout.visibility = View.GONE
                    retryLayout.visibility = View.GONE
                    signInButton.visibility = View.GONE
                }
                HomeBookBlockBean.Status.EMPTY -> {
                    recyclerView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    emptyLayout.visibility = View.VISIBLE
                    retryLayout.visibility = View.GONE
                    signInButton.visibility = View.GONE
                }
                HomeBookBlockBean.Status.SIGNIN -> {
                    recyclerView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    emptyLayout.visibility = View.GONE
                    retryLayout.visibility = View.GONE
                    signInButton.visibility = View.VISIBLE
                }
                HomeBookBlockBean.Status.FAILED -> {
                    recyclerView.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    emptyLayout.visibility = View.GONE
                    retryLayout.visibility = View.VISIBLE
                    signInButton.visibility = View.GONE
                }
                HomeBookBlockBean.Status.SUCCESS -> {
                    recyclerView.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    emptyLayout.visibility = View.GONE
                    retryLayout.visibility = View.GONE
                    signInButton.visibility = View.GONE
                    setupBookList()
                }
                else -> {
                    // Any status other than the four above is shown the same way as SUCCESS,
                    // including filling the book list.
                    recyclerView.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    emptyLayout.visibility = View.GONE
                    retryLayout.visibility = View.GONE
                    signInButton.visibility = View.GONE
                    setupBookList()
                }
            }
        }

        fun setupBookList() {
            // With a null list nothing is changed, so the recycler keeps its earlier contents; an
            // empty list clears bookList and submits it empty.
            if (currentBean!!.bookList != null) {
                bookList.clear()
                bookList.addAll(currentBean!!.bookList!!)

                // 设置 rv
                recyclerView.run {
                    // A new horizontal layout manager and animator are attached on every SUCCESS
                    // bind, not only when the holder is created.
                    layoutManager = LinearLayoutManager(mContext).apply { orientation = LinearLayoutManager.HORIZONTAL }
                    itemAnimator = DefaultItemAnimator()
                    // The qualified name is needed because inside run a bare adapter would mean
                    // the RecyclerView's own adapter property.
                    this.adapter = this@BlockViewHolder.adapter
                    // Nested scrolling is off so this inner list does not send nested scroll
                    // events to a scrolling parent.
                    isNestedScrollingEnabled = false
                }
                adapter.submitList(bookList)
            }
        }

        private fun onTitleClicked(titleItem: HomeTitleBean) {
            // Headers without showMore take the tap and do nothing else.
            if (titleItem.showMore) {
                listener.onTitleClick(titleItem)
            }
        }
    }

    /**
     * Receives header taps, and only for title beans whose showMore is true.
     */
    interface OnTitleClickListener {
        fun onTitleClick(titleItem: HomeTitleBean)
    }
}

/*
 * Shows previously searched terms as a list of rows. The LayoutViewBinder base is given the
 * item_search_history layout and calls this class to create a holder for each row view and to bind
 * each SearchTerm to it. The holder shows the term text and passes row clicks to the
 * OnTermClickListener given to the constructor.
 */
package com.lanredor.android.ui.reading

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.SearchTerm
import com.lanredor.android.ui.list.LayoutViewBinder

/**
 * Adapter to hold a list of previously searched terms
 */
class SearchHistoryAdapter(private val listener: OnTermClickListener) : LayoutViewBinder<SearchTerm, SearchHistoryAdapter.SearchHistoryViewHolder>(
    R.layout.item_search_history) {

    /**
     * Rows count as the same entry when their ids match, even if the term text has changed.
     */
    override fun areItemsTheSame(oldItem: SearchTerm, newItem: SearchTerm): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Compares the two items with SearchTerm's equals.
     */
    override fun areContentsTheSame(oldItem: SearchTerm, newItem: SearchTerm): Boolean {
        return oldItem == newItem
    }

    override fun createHolder(view: View): SearchHistoryViewHolder {
        return SearchHistoryViewHolder(view)
    }

    override fun bindViewHolder(item: SearchTerm, holder: SearchHistoryViewHolder) {
        holder.bind(item)
    }

    inner class SearchHistoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)  {

        private val rootLayout: LinearLayout by lazy {
            itemView.findViewById(com.lanredor.ebiblio.R.id.ll_root)
        }

        private val termView: TextView by lazy {
            itemView.findViewById(R.id.tarm)
        }

        fun bind(item: SearchTerm) {
            termView.text = item.term
            // The click listener is set again on every bind, so a recycled row reports the item it
            // now shows.
            rootLayout.setOnClickListener { listener.onTermClick(item) }
        }
    }

    interface OnTermClickListener {
        /**
         * This function is invoked when a search term is clicked.
         */
        fun onTermClick(searchTerm: SearchTerm)
    }
}

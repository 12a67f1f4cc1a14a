/*
 * Binds BaseBean items to item_category_collection rows for a list driven through the ViewBinder
 * interface. The title shows the name of an MCollection or an MSubject, and a tap on the title
 * passes the bound item to the listener given at construction.
 */
package com.lanredor.android.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BaseBean
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.ui.list.ViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy

class CategoryAdapter(private val listener: ItemClickListener) :
    ViewBinder<BaseBean, CategoryAdapter.CategoryViewHolder> {

    /**
     * Identity and content checks both come down to equals, so any difference makes the two items
     * count as different items.
     */
    override fun areItemsTheSame(oldItem: BaseBean, newItem: BaseBean): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: BaseBean, newItem: BaseBean): Boolean {
        return oldItem == newItem
    }

    override fun bindViewHolder(item: BaseBean, holder: CategoryViewHolder) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_collection, parent, false)
        )
    }

    /**
     * An inner class so that bind can reach the adapter's listener.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView by findHolderViewLazy(R.id.titleView)

        fun bind(item: BaseBean) {
            // Beans of any other type leave the title text as it was.
            if (item is MCollection) {
                titleView.text = item.name
            } else if (item is MSubject) {
                titleView.text = item.name
            }
            // The listener is set again on every bind, so a recycled holder reports the item it
            // currently shows.
            titleView.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(item: BaseBean)
    }
}

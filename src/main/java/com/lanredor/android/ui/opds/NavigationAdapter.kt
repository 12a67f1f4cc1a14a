/*
 * Lists OPDS navigation links as rows showing the title and, when the link's properties carry one,
 * a count of items. Rows are matched and compared by the Link's own equality, and a tap hands the
 * bound Link to the listener given at construction.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.numberOfItems

class NavigationAdapter(private val listener: OnItemClickListener) :
    LayoutViewBinder<Link, NavigationAdapter.NavigationViewHolder>(R.layout.item_navitation) {

    interface OnItemClickListener {
        fun onItemClick(link: Link)
    }

    override fun areItemsTheSame(oldItem: Link, newItem: Link): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: Link, newItem: Link): Boolean {
        return oldItem == newItem
    }

    override fun bindViewHolder(
        item: Link,
        holder: NavigationViewHolder
    ) {
        holder.bind(data = item)
    }

    override fun createHolder(view: View): NavigationViewHolder {
        return NavigationViewHolder(itemView = view)
    }

    inner class NavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)

        private val itemCountView: TextView by findHolderViewLazy(R.id.tv_numberofitems)

        private fun handleClick(data: Link, view: View) {
            listener.onItemClick(data)
        }

        fun bind(data: Link) {
            titleView.text = data.title
            // Cleared first because holders are reused; a link without a count would otherwise
            // show the count of the previous link.
            itemCountView.text = ""
            data.properties.numberOfItems?.let { //从properties里获取搜到的数据书籍的数量
                // The count goes through toInt before display, so 12 shows as "12".
                itemCountView.setText(it.toInt().toString())
            }
            // Set on every bind so the listener captures the Link now shown rather than one bound
            // earlier.
            itemView.setOnClickListener {
                handleClick(data, it)
            }
        }
    }
}

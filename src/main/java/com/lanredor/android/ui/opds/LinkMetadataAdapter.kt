/*
 * Shows a titled row of metadata values, such as several names, where each value becomes its own
 * TextView inside a wrapping flex layout. Binding goes from bindViewHolder to the holder's bind,
 * which sets the title and rebuilds the value views from the item's list, treating a null list as
 * empty. Values that carry a link are tinted and forward their LinkItem to the listener supplied
 * at construction; the others use the plain text color.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataItemForLinkBean
import com.lanredor.android.bean.LinkItem
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.DebugLog
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.google.android.flexbox.FlexboxLayout

class LinkMetadataAdapter(private val mContext: Context, private val listener:OnLinkClickListener) :
    LayoutViewBinder<BookMetadataItemForLinkBean, LinkMetadataAdapter.LinkViewHolder>(R.layout.item_book_for_link_metadata) {

    /**
     * Receives the LinkItem behind a tapped value; only values whose link is non-null reach it.
     */
    interface OnLinkClickListener{
        fun onLinkClick(linkItem: LinkItem)
    }

    /**
     * The title is the row's identity; its contents also take in the list of links, so a change
     * confined to the links rebinds the row.
     */
    override fun areItemsTheSame(
        oldItem: BookMetadataItemForLinkBean,
        newItem: BookMetadataItemForLinkBean
    ): Boolean {
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(
        oldItem: BookMetadataItemForLinkBean,
        newItem: BookMetadataItemForLinkBean
    ): Boolean {
        return oldItem.title == newItem.title && oldItem.value == newItem.value
    }

    override fun bindViewHolder(
        item: BookMetadataItemForLinkBean,
        holder: LinkViewHolder
    ) {
        holder.bind(item)
    }

    override fun createHolder(view: View): LinkViewHolder {
        return LinkViewHolder(itemView = view)
    }

    inner class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val linkLayout: FlexboxLayout by findHolderViewLazy(R.id.linklayout)
        private fun handleLinkClick(linkItem: LinkItem ,view: View) {
            listener.onLinkClick(linkItem)
        }

        private fun onPlainClick(view: View){

        }

        fun bind(item: BookMetadataItemForLinkBean) {
            titleView.text = item.title
            populateLinks(linkLayout, item.value ?: emptyList())
        }

        fun populateLinks(
            link_layout: FlexboxLayout,
            datas: List<LinkItem>
        ) {
            // Clears the views left from an earlier bind, since recycled holders would otherwise
            // pile up values from several items.
            link_layout.removeAllViews()
            datas.forEachIndexed { index, it ->
                DebugLog.logMessage("it.name===${it.name},it.linkHref====${it.link?.href}")
                // Inflated without a parent, so the view takes the layout params the flex layout
                // supplies when it is added.
                val tv: TextView =
                    LayoutInflater.from(mContext)
                        .inflate(R.layout.text_opds_metadata_for_link, null) as TextView
                // Example: items named A at position 2 and B with no position give the texts "A
                // (2), " and "B".
                var value = it.name
                if (it.position != null) {
                    value = "$value (${it.position})"
                }
                if (index + 1 < datas.size) {
                    value += ", " //add a comma except for the last one
                }
                tv.text = value
                if (it.link != null) {
                    tv.setTextColor(mContext.resources.getColor(R.color.colorPrimary_two))
                    // Naming the click parameter keeps it bound to the LinkItem, so the tapped
                    // value's own item is handed on.
                    tv.setOnClickListener { view -> handleLinkClick(it, view) }
                } else {
                    tv.setTextColor(mContext.resources.getColor(R.color.text_primary))
                    tv.setOnClickListener { onPlainClick(it) }
                }
                link_layout.addView(tv)
            }
        }
    }
}

/*
 * Shows a book's metadata as rows of a title and a value in a RecyclerView, inflating each row
 * from item_book_metadata. The diff callbacks treat the title as the row's identity and the title
 * plus value as its contents. createHolder builds a holder for each inflated row, and
 * bindViewHolder passes each item to that holder's bind.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataItemBean
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy

class BookMetadataAdapter(private val mContext: Context): LayoutViewBinder<BookMetadataItemBean,BookMetadataAdapter.BookMetadataViewHolder>(R.layout.item_book_metadata) {
    override fun areItemsTheSame(oldItem: BookMetadataItemBean, newItem: BookMetadataItemBean): Boolean {
        // Identity rests on the title alone, so two items with the same title in one list count as
        // the same row.
        return oldItem.title == newItem.title
    }

    /**
     * Title and value are compared, so a change of value alone under an unchanged title rebinds
     * the row.
     */
    override fun areContentsTheSame(oldItem: BookMetadataItemBean, newItem: BookMetadataItemBean): Boolean {
        return oldItem.title == newItem.title && oldItem.value == newItem.value
    }

    override fun bindViewHolder(item: BookMetadataItemBean, holder: BookMetadataViewHolder) {
        holder.bind(item);
    }

    override fun createHolder(view: View): BookMetadataViewHolder {
        return BookMetadataViewHolder(view)
    }

    inner class BookMetadataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both TextViews are delegated properties resolved through findHolderViewLazy, so the
         * lookup happens when bind first reads them, not when the holder is built.
         */
        private val titleView by findHolderViewLazy<TextView>(com.lanredor.ebiblio.R.id.tv_title);
        private val valueView by findHolderViewLazy<TextView>(R.id.tv_value);

        fun bind(item: BookMetadataItemBean) {
            titleView.text = item.title
            valueView.text = item.value
        }
    }
}

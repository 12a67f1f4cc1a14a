/*
 * Renders one BookDetailParamModel as a row of the detail strip. A media-kind item shows its
 * publication type's icon, and that type's localised title as the value. Every other item hides
 * the icon and shows its own value. The diff callbacks treat items of the same type as the same
 * row, and redraw it when the name or value changes.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookDetailParamModel
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy

/** A fact of the detail page's strip: the media kind as its icon and name, others as label and value. */
class BookDetailParamViewBinder :
    LayoutViewBinder<BookDetailParamModel, BookDetailParamViewBinder.ViewHolder>(R.layout.item_book_detail_param) {

    override fun createHolder(view: View) = ViewHolder(view)

    override fun bindViewHolder(item: BookDetailParamModel, holder: ViewHolder) = holder.bind(item)

    /**
     * A row's identity is its type alone; its contents are compared by name and value.
     */
    override fun areItemsTheSame(oldItem: BookDetailParamModel, newItem: BookDetailParamModel) = oldItem.type == newItem.type

    override fun areContentsTheSame(oldItem: BookDetailParamModel, newItem: BookDetailParamModel) =
        oldItem.name == newItem.name && oldItem.value == newItem.value

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView by findHolderViewLazy(R.id.iv_icon)
        private val nameView: TextView by findHolderViewLazy(R.id.tv_name)
        private val valueView: TextView by findHolderViewLazy(R.id.tv_value)

        fun bind(item: BookDetailParamModel) {
            val mediaKind = item.type as? BookDetailParamModel.Type.MediaKind
            // Hiding the icon for other types matters because holders are reused, so a recycled
            // row could otherwise keep showing a media icon.
            iconView.isVisible = mediaKind != null
            mediaKind?.let { iconView.setImageResource(it.publicationType.iconId) }
            nameView.text = item.name
            // For the media kind the stored value is ignored, and the type's title string is shown
            // instead.
            valueView.text = mediaKind?.let { itemView.context.getString(it.publicationType.titleId) } ?: item.value
        }
    }
}

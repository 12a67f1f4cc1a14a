/*
 * Shows font choices as rows, each with the font's name drawn in that font and a selected or
 * normal background; tapping a row passes its position to the listener. Diffing treats beans with
 * the same font name as one item and compares whole beans for content.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookFontBean
import com.lanredor.android.ui.list.ViewBinder
import com.lanredor.android.utils.extensions.android.bindView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class BookFontAdapter(
    val context: Context,
    val listener: OnFontItemClickListener
) : ViewBinder<BookFontBean, BookFontAdapter.FontViewHolder>, CoroutineScope by MainScope() {

    interface OnFontItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView by bindView(R.id.tv_font_lable)

        fun bind(data: BookFontBean) {
            labelView.text = data.font.name
            labelView.typeface = data.font.getTypeface(context)
            if (data.isSelected) {
                // Both branches set a background because holders are recycled; without the else, a
                // row could keep a previous item's selected look.
                labelView.setBackgroundResource(R.drawable.shape_setting_btn_bg_sel)
            } else {
                labelView.setBackgroundResource(R.drawable.shape_setting_btn_bg)
            }
            itemView.setOnClickListener {
                // The position is read when the tap happens, so it reflects moves since binding;
                // it may be NO_POSITION while the row is being removed.
                listener.onItemClick(bindingAdapterPosition)
            }
        }
    }

    override fun areItemsTheSame(
        oldItem: BookFontBean,
        newItem: BookFontBean
    ): Boolean {
        // Beans with the same font name count as the same item, so a selection change rebinds the
        // existing row instead of replacing it.
        return oldItem.font.name == newItem.font.name
    }

    override fun areContentsTheSame(
        oldItem: BookFontBean,
        newItem: BookFontBean
    ): Boolean {
        return oldItem == newItem
    }

    override fun bindViewHolder(item: BookFontBean, holder: FontViewHolder) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): FontViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_book_font, parent, false)
        return FontViewHolder(itemView)
    }

}

/*
 * Binds search-result locators to rows through LayoutViewBinder. Each row is a TextView holding
 * the text before the match, the match in bold and the text after it. A click passes the row's
 * locator to the listener.
 */
package com.lanredor.android.ui.reading

import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.text.inSpans
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.list.LayoutViewBinder
import org.readium.r2.shared.publication.Locator

/** The results of a search in a book: each shows the match in bold within the text around it. */
class LocatorAdapter(private val listener: OnLocatorClickListener) : LayoutViewBinder<Locator, LocatorAdapter.LocatorViewHolder>(
    R.layout.item_search_result) {

    /**
     * Identity and contents both use locator equality, so any change to a locator counts as a new
     * item.
     */
    override fun areItemsTheSame(oldItem: Locator, newItem: Locator): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Locator, newItem: Locator): Boolean = oldItem == newItem

    override fun createHolder(view: View): LocatorViewHolder = LocatorViewHolder(view)

    override fun bindViewHolder(item: Locator, holder: LocatorViewHolder) = holder.bind(item)

    inner class LocatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.text)

        fun bind(locator: Locator) {
            // Missing parts show as nothing. For example, before "the ", highlight "cat" and after
            // " sat" show "the cat sat" with "cat" in bold.
            textView.text = SpannableStringBuilder()
                .append(locator.text.before.orEmpty())
                .inSpans(StyleSpan(Typeface.BOLD)) { append(locator.text.highlight.orEmpty()) }
                .append(locator.text.after.orEmpty())
            // Set on each bind, so a recycled row reports the locator it shows now.
            itemView.setOnClickListener { listener.onLocatorClick(locator) }
        }
    }

    interface OnLocatorClickListener {
        fun onLocatorClick(locator: Locator)
    }
}

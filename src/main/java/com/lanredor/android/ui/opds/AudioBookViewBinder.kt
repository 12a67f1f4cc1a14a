/*
 * Binds a reading-order link to a track row, labelling it with its 1-based place in the
 * publication's reading order and its title.
 */
package com.lanredor.android.ui.opds

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/** A track of an audiobook's reading order: its number and title. */
class AudioBookViewBinder(private val publication: Publication?) :
    LayoutViewBinder<Link, AudioBookViewBinder.ViewHolder>(R.layout.item_audiobook_track) {

    override fun createHolder(view: View) = ViewHolder(view)

    override fun bindViewHolder(item: Link, holder: ViewHolder) {
        // indexOf gives -1 when the link is absent, and a missing publication also falls back to
        // -1, so number is 0 in both cases; the third track gives 3.
        val number = (publication?.readingOrder?.indexOf(item) ?: -1) + 1
        // A number of 0 is dropped, so a row reads "3. Intro", or "Intro" when the link is not
        // found, or just "3" when it has no title.
        holder.titleView.text = listOfNotNull(number.takeIf { it > 0 }?.toString(), item.title).joinToString(". ")
    }

    /**
     * Rows are matched by href, so a link whose title changes is redrawn in place rather than
     * treated as a new track.
     */
    override fun areItemsTheSame(oldItem: Link, newItem: Link) = oldItem.href == newItem.href

    override fun areContentsTheSame(oldItem: Link, newItem: Link) = oldItem == newItem

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView by findHolderViewLazy(R.id.tv_track)
    }
}

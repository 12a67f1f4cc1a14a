/*
 * Displays a book's description, stored as HTML, as one list row whose identity and contents both
 * come down to the description string. Binding flows from bindViewHolder into the holder's bind,
 * which renders the markup twice. The first render happens at once with no image loader. The
 * second runs inside the context's lifecycle scope, with loadImage resolving each image on the IO
 * dispatcher.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataDescriptionBean
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DescriptionAdapter(private val mContext: Context) :
    LayoutViewBinder<BookMetadataDescriptionBean, DescriptionAdapter.DescriptionViewHolder>(R.layout.item_book_description) {

    override fun areItemsTheSame(
        oldItem: BookMetadataDescriptionBean,
        newItem: BookMetadataDescriptionBean
    ): Boolean {
        return oldItem.description == newItem.description
    }

    override fun areContentsTheSame(
        oldItem: BookMetadataDescriptionBean,
        newItem: BookMetadataDescriptionBean
    ): Boolean {
        return oldItem.description == newItem.description
    }

    override fun bindViewHolder(
        item: BookMetadataDescriptionBean,
        holder: DescriptionViewHolder
    ) {
        holder.bind(item)
    }

    override fun createHolder(view: View): DescriptionViewHolder {
        return DescriptionViewHolder(itemView = view)
    }

    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val descriptionView: TextView by findHolderViewLazy(R.id.description)

        /**
         * Fetches one image for the HTML renderer. It returns null for a malformed URL, for any
         * protocol other than http or https (a file URL, for example), for a stream that does not
         * decode, or for any exception. Otherwise it sizes the drawable to its intrinsic width and
         * height, since a drawable whose bounds are never set has zero size.
         */
        private fun loadImage(source: String): Drawable? {
            return try {
                val url = URL(source)
                if (!url.protocol.equals("http", ignoreCase = true) &&
                    !url.protocol.equals("https", ignoreCase = true)
                ) {
                    return null
                }
                url.openStream().use { Drawable.createFromStream(it, "") }
                    ?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
            } catch (e: Exception) {
                null
            }?.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
        }

        fun bind(item: BookMetadataDescriptionBean) {
            item.description?.apply {
                val imageGetter = Html.ImageGetter { source -> loadImage(source) }
                // Shown at once without its images; the images are fetched off the main thread.
                descriptionView.text = Html.fromHtml(this, null, null)
                val description = this
                (mContext as LifecycleOwner).lifecycleScope.launch {
                    descriptionView.text = withContext(Dispatchers.IO) { Html.fromHtml(description, imageGetter, null) }
                }
            }
        }
    }
}

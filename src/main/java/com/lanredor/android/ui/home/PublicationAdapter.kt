/*
 * Builds and fills the card for a single publication with its authors, used inside a RecyclerView
 * through the ViewBinder contract. createViewHolder inflates a layout chosen by LayoutStyle, and
 * bindViewHolder fills it through PublicationViewHolder.bind. LayoutStyle also decides how the
 * cover is loaded: LIST adds placeholder and error drawables and resizes the sample badge to the
 * cover bitmap, while CAROUSEL loads the cover alone. Clicks and long clicks on the whole card are
 * forwarded to PublicationClickListener with the bare MPublication.
 */
package com.lanredor.android.ui.home

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.ui.list.ViewBinder
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.android.context

/**
 * A view binder to display a [MPublicationWithAuthors].
 */
class PublicationAdapter(
    val layout: LayoutStyle,
    private val listener: PublicationClickListener,
) : ViewBinder<MPublicationWithAuthors, PublicationAdapter.PublicationViewHolder> {

    enum class LayoutStyle {
        CAROUSEL,
        LIST
    }

    override fun areItemsTheSame(
        oldItem: MPublicationWithAuthors,
        newItem: MPublicationWithAuthors,
    ): Boolean {
        // Full data-class equality: the publication and its authors must all match.
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: MPublicationWithAuthors,
        newItem: MPublicationWithAuthors,
    ): Boolean {
        // Contents are considered unchanged whenever the publication ids match, whatever else
        // differs.
        return oldItem.publication.id == newItem.publication.id
    }

    override fun bindViewHolder(
        item: MPublicationWithAuthors,
        holder: PublicationViewHolder,
    ) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): PublicationViewHolder {
        val layoutRes: Int = when (layout) {
            LayoutStyle.CAROUSEL -> R.layout.item_home_book_grid
            LayoutStyle.LIST -> R.layout.item_bookshelf_book_grid
        }
        // attachToRoot is false: the parent only supplies layout params, and the RecyclerView
        // attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return PublicationViewHolder(view)
    }


    /** The [PublicationViewHolder] displays a publication. */
    inner class PublicationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up lazily on first access and then kept for the holder's lifetime.
         */
        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val coverView: ImageView by findHolderViewLazy(com.lanredor.ebiblio.R.id.iv_cover)
        private val authorView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_author)

        private val priceView: TextView by findHolderViewLazy(R.id.tv_price)
        private val expiresView: TextView by findHolderViewLazy(R.id.tv_expires)
        private val sampleView: TextView by findHolderViewLazy(R.id.tv_sample)
        private val moreView: ImageView by findHolderViewLazy(R.id.iv_more)

        private val saveView: ImageView by findHolderViewLazy(R.id.iv_save_alt)

        private fun onItemClick(m: MPublication, v: View) {
            listener.onPublicationClick(m)
        }

        private fun onItemLongClick(m: MPublication, v: View): Boolean {
            return listener.onPublicationLongClick(m)
        }

        /** Apply an item to the holder. */
        fun bind(item: MPublicationWithAuthors) {
            val m = item.publication

            titleView.text = m.title
            authorView.text = item.authors

            // Expiration.
            expiresView.isVisible = m.expires != null
            // When expires is null the text becomes null and the line above hides the view;
            // otherwise TimeFormatter formats the value for display.
            expiresView.text = m.expires?.let { TimeFormatter.formatExpiry(it, context) }

            // Sample.
            sampleView.isVisible = m.sample
            // The overflow icon is hidden for every item in both layouts.
            moreView.isGone = true
            saveView.isVisible = m.isDownloadable

            // Read once into a local so the null check and the assignment use the same value.
            val progressionString = m.progressionString
            // Display the progression string in priceView.
            if (progressionString != null) {
                priceView.isVisible = true
                priceView.text = progressionString
            } else {
                priceView.isGone = true
            }

            // Cover
            var requestBuilder = Glide
                .with(context)
                .asBitmap()
                .load(m.cover)

            // Only the LIST style gets the listener and the placeholder and error drawables;
            // CAROUSEL starts the load without them.
            if (layout == LayoutStyle.LIST) {
                requestBuilder = requestBuilder.listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        if (resource != null) {
                            // Matches the sample badge to the decoded bitmap's pixel width, e.g. a
                            // 320-pixel-wide cover makes the badge 320 pixels wide.
                            sampleView.layoutParams.width = resource.width
                        }
                        // Returning false lets Glide go on and set the bitmap on the target.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target.
                        return true
                    }
                })
                    .placeholder(R.drawable.shape_cover_bg)
                    .error(R.drawable.shape_cover_bg)
            }
            // centerCrop fills the cover view and trims the overflow; into starts the load and
            // replaces any earlier request on this recycled ImageView.
            requestBuilder.centerCrop()
                .into(coverView)

            // Clicks
            itemView.setOnClickListener { onItemClick(m, it) }
            // The listener's return value decides whether the long press is consumed.
            itemView.setOnLongClickListener { onItemLongClick(m, it) }
        }
    }

    /** Notify that an item was clicked. */
    interface PublicationClickListener {
        fun onPublicationClick(publication: MPublication)
        /**
         * Return true to consume the long click.
         */
        fun onPublicationLongClick(publication: MPublication): Boolean
    }
}

/*
 * Binds OpdsPublication items to cover cards in either the OPDS list layout or the compact home
 * layout, chosen by LayoutType. createViewHolder inflates the layout for that type. Each
 * PublicationViewHolder.bind fills title, author, buy price, availability label, cover and local
 * reading progression from the publication's entry, then routes taps and long taps to
 * PublicationListener. One binder instance serves every holder it creates, so
 * cachedPublicationFlag is shared across them.
 */
package com.lanredor.android.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanredor.android.R
import com.lanredor.android.ui.list.ViewBinder
import com.lanredor.android.ui.opds.OpdsPublication
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.extensions.android.context
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.android.getString
import com.lanredor.android.utils.extensions.readium.isAudioBook
import com.lanredor.android.utils.extensions.readium.mainContributors
import com.lanredor.android.utils.extensions.readium.priceText
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.price

class PublicationAdapter2(
    val layout: PublicationAdapter2.LayoutType,
    private val listener: PublicationAdapter2.PublicationListener
) : ViewBinder<OpdsPublication, PublicationAdapter2.PublicationViewHolder> {

    /**
     * onItemLongClick's Boolean is returned from the long-click listener, so true consumes the
     * long press.
     */
    interface PublicationListener {
        fun onItemLongClick(publication: Publication): Boolean
        fun onItemClick(publication: Publication)
    }

    enum class LayoutType { OPDS, HOME }

    /**
     * Null until the first bind of any holder, then holds whether that first publication is an
     * audiobook; later binds leave it unchanged.
     */
    var cachedPublicationFlag: Boolean? = null

    override fun areItemsTheSame(oldItem: OpdsPublication, newItem: OpdsPublication): Boolean {
        return oldItem?.isSameIdentity(newItem) ?: false
    }

    override fun areContentsTheSame(oldItem: OpdsPublication, newItem: OpdsPublication): Boolean {
        return oldItem?.isSameManifest(newItem) ?: false
    }

    override fun bindViewHolder(item: OpdsPublication, holder: PublicationViewHolder) {
        holder.bind(item)
    }

    override fun createViewHolder(parent: ViewGroup): PublicationViewHolder {
        val layoutRes = when (this.layout) {
            LayoutType.OPDS -> R.layout.item_opds_book
            LayoutType.HOME -> R.layout.item_home_book
        }
        // attachToRoot is false because RecyclerView attaches the view itself; the parent only
        // supplies layout params.
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return PublicationViewHolder(view)
    }

    inner class PublicationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val coverView: ImageView by findHolderViewLazy(com.lanredor.ebiblio.R.id.iv_cover)
        private val authorView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_author)
        private val priceView: TextView by findHolderViewLazy(R.id.tv_price)
        private val availabilityView: TextView by findHolderViewLazy(R.id.tv_availability)
        private val moreButton: ImageView by findHolderViewLazy(R.id.iv_more)
        private val progressionView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_progression)

        fun bind(opdsPublication: OpdsPublication?) {
            // A null item or entry returns before any view is touched, so the holder keeps showing
            // what it had.
            val publication = opdsPublication?.entry ?: return
            if (cachedPublicationFlag == null) {
                cachedPublicationFlag = publication.isAudioBook
            }
            titleView.text = publication.metadata.title
            moreButton.isGone = true

            // The author text is filled in once, on the first pre-draw pass
            titleView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                private var isFirstDraw = true

                override fun onPreDraw(): Boolean {
                    // isFirstDraw keeps the body to a single run even if the callback fires again
                    // before removal takes effect. Returning true lets the draw proceed.
                    if (!isFirstDraw) {
                        return true
                    }
                    isFirstDraw = false
                    val author = OPDSUtilities.getInstance(context).joinContributorNames(publication.metadata.mainContributors)
                    titleView.viewTreeObserver.removeOnPreDrawListener(this)
                    authorView.text = author
                    return true
                }
            })

            // The price comes from the first link with the OPDS buy relation; if there is no such
            // link or no price property, the view is hidden and its text cleared.
            val price = publication.linkWithRel("http://opds-spec.org/acquisition/buy")
                ?.properties?.price?.priceText(context)
            priceView.isVisible = price != null
            priceView.text = price

            // Only the first link that carries an availability property is used.
            val availability = publication.links.firstOrNull {
                it.properties.availability != null
            }?.properties?.availability
            availabilityView.isVisible = availability != null
            // AVAILABLE or READY gives the available label in green. UNAVAILABLE gives the on-hold
            // label and RESERVED the in-queue label, both in the unavailable color. Any other
            // state, or no availability, gives no text.
            val (textId: Int?, colorId: Int?) = when (availability?.state) {
                Availability.State.AVAILABLE, Availability.State.READY -> R.string.available to R.color.color_green
                Availability.State.UNAVAILABLE -> R.string.on_hold to R.color.unavailable_text_color
                Availability.State.RESERVED -> R.string.in_queue to R.color.unavailable_text_color
                else -> null to null
            }
            if (textId != null) {
                availabilityView.text = getString(textId)
            } else {
                availabilityView.text = null
            }
            // With no colorId, the text color stays whatever an earlier bind set.
            if (colorId != null) {
                availabilityView.setTextColor(ContextCompat.getColor(availabilityView.context, colorId))
            }

            Glide.with(context).asDrawable()
                .load(OPDSUtilities.getInstance(context).getCoverUrl(publication))
                .centerCrop()
                .run {
                    // Only the OPDS layout uses the background shape as placeholder and error
                    // drawable; HOME cards load without either.
                    when (layout) {
                        LayoutType.OPDS -> {
                            this.placeholder(R.drawable.shape_cover_bg)
                                .error(R.drawable.shape_cover_bg)
                        }
                        LayoutType.HOME -> {
                            this
                        }
                    }
                }
                .into(coverView)
            val localPublication = opdsPublication?.local
            // A locally held publication hides the availability label set above and shows its
            // progression string when it has one; otherwise progression is hidden.
            if (localPublication != null) {
                availabilityView.isGone = true
                val progression = localPublication.progressionString
                progressionView.isVisible = progression != null
                progressionView.text = progression
            } else {
                progressionView.isGone = true
            }
            // Listeners are replaced on every bind and pass the entry Publication, not the
            // OpdsPublication wrapper.
            itemView.setOnClickListener {
                listener.onItemClick(publication)
            }
            itemView.setOnLongClickListener {
                listener.onItemLongClick(publication)
            }
        }
    }
}

/*
 * Binds the top section of an OPDS publication detail screen: cover, title, up to three authors,
 * acquisition buttons, an HTML description, subject chips, a horizontal row of detail parameters,
 * and either an audiobook track list or a header button area. The binder is a list item binder
 * keyed by publication identifier. As a CoroutineScope backed by a main-thread scope, it runs the
 * coroutines its ViewHolder starts. ViewHolder.bind drives the rest: it stores the publication,
 * fills each view, and starts asynchronous work for the actions, the description images and the
 * format row. Action taps go to OnActionClickListener; author, subject, cover and header taps open
 * other activities.
 */
package com.lanredor.android.ui.opds

import android.app.ProgressDialog
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanredor.android.R
import com.lanredor.android.bean.BookDetailParamModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.common.ImageBrowserActivity
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.DebugLog
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.readium.filterByRelPrefix
import com.lanredor.android.utils.extensions.readium.hasOnlyAcsmAcquisition
import com.lanredor.android.utils.extensions.readium.identifier
import com.lanredor.android.utils.extensions.readium.linkMediaType
import com.lanredor.android.utils.extensions.readium.mainContributors
import com.lanredor.android.utils.extensions.readium.mediaCategory
import com.lanredor.android.widgets.AutoLinefeedLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.Subject
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.publication.opds.copies
import org.readium.r2.shared.publication.opds.holds
import org.readium.r2.shared.publication.opds.indirectAcquisitions
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * One instance serves every holder it creates, so the listener and the coroutine scope below are
 * shared by all bound publications.
 */
class OPDSDetailPageTopViewBinder constructor(
    private val mContext: FragmentActivity,
    private val listener: OnActionClickListener
) : LayoutViewBinder<Publication, OPDSDetailPageTopViewBinder.ViewHolder>(R.layout.opds_detail_page_top), CoroutineScope {

    /**
     * Every launch in this class runs here through coroutineContext, on the main dispatcher, so
     * coroutine bodies may touch views directly.
     */
    private val scope: CoroutineScope = MainScope()

    /**
     * Receives the publication, the chosen action and the button that showed it, so the receiver
     * can update that button's label or state.
     */
    interface OnActionClickListener {
        fun onActionClick(publication: Publication, action: OPDSAction, actionView: TextView)
    }

    override fun createHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    /**
     * Two publications count as the same row when their identifiers match, even if their manifests
     * differ.
     */
    override fun areItemsTheSame(oldItem: Publication, newItem: Publication): Boolean {
        return oldItem.identifier == newItem.identifier
    }

    override fun bindViewHolder(item: Publication, holder: ViewHolder) {
        holder.bind(item)
    }

    /**
     * Contents are compared by the whole JSON manifest, so any change in the feed entry with the
     * same identifier causes a rebind.
     */
    override fun areContentsTheSame(oldItem: Publication, newItem: Publication): Boolean {
        return oldItem.jsonManifest == newItem.jsonManifest
    }

    /**
     * Inner class, so it reaches mContext, listener and the binder's coroutine scope. Views are
     * looked up lazily on first access.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val headerCover: ImageView by findHolderViewLazy(R.id.header_cover)

        private val titleView: TextView by findHolderViewLazy(R.id.title)

        private val btnSecondary: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.btn_secondary)

        private val btnPrimary: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.btn_primary)

        private val descriptionView: TextView by findHolderViewLazy(R.id.tv_description)

        private val acsTipsButton: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.acs_tips_btn)

        private val bookInfoHeaderButtonStub: ViewStub by findHolderViewLazy(R.id.book_info_header_button_stub)

        private val aboutContainer: LinearLayout by findHolderViewLazy(R.id.about_container)

        private val authorLayout: AutoLinefeedLayout by findHolderViewLazy(R.id.author_layout)

        private val chipGroup: ChipGroup by findHolderViewLazy(R.id.chipgroup)

        private val paramRecyclerView: RecyclerView by findHolderViewLazy(R.id.paramRecyclerView)

        private val audioBookRecyclerView: RecyclerView by findHolderViewLazy(R.id.audioBookRecyclerView)

        /**
         * One adapter per holder; initParamRecyclerView attaches it to paramRecyclerView on each
         * bind and feeds it paramModels.
         */
        private val paramAdapter = ViewBinderAdapter(BookDetailParamViewBinder())

        /**
         * Rebuilt in place on every bind, and also read and replaced from outside through
         * getParamModels and setParamModels.
         */
        private var paramModels = mutableListOf<BookDetailParamModel>()

        private var progressDialog: ProgressDialog? = null

        /**
         * Set at the start of bind. The description coroutine compares it by reference to skip
         * results that belong to an earlier bind.
         */
        private var publication: Publication? = null

        /**
         * Accessing the lazy stub triggers its lookup, and the stub is inflated once per holder
         * when the holder is created.
         */
        init {
            bookInfoHeaderButtonStub.inflate()
        }

        private fun onAuthorClick(link: Link, view: View) {
            OPDSActivity.openLink(mContext, link)
        }

        /**
         * Both buttons start INVISIBLE rather than GONE, so they keep their space while the
         * actions load. A publication whose only acquisition is ACSM shows the ACS tips view
         * instead and gets no buttons. Otherwise the first action goes on the primary button and
         * the second on the secondary. With one action only the primary appears; with none, both
         * stay invisible.
         */
        private fun setupOPDSActions(publication: Publication) {
            launch {
                val activity = mContext

                btnPrimary.visibility = View.INVISIBLE
                btnSecondary.visibility = View.INVISIBLE
                acsTipsButton.visibility = View.GONE

                if (publication.hasOnlyAcsmAcquisition) {
                    acsTipsButton.visibility = View.VISIBLE
                    acsTipsButton.movementMethod = LinkMovementMethod.getInstance()

                    return@launch
                }

                // Reads the publication DAO inside the coroutine, so the stored state of this
                // publication can affect which actions and labels are offered.
                val actions = OPDSAction.getActions(publication, CantookDatabase.getInstance(activity).publicationDao())

                val primary = actions.getOrNull(0)
                primary?.let { action -> btnPrimary.isVisible = true
                    btnPrimary.text = action.label(activity)
                    btnPrimary.setOnClickListener { onPrimaryActionClick(publication, action, this@ViewHolder, it) }
                }

                val secondary = actions.getOrNull(1)
                secondary?.let { action -> btnSecondary.isVisible = true
                    btnSecondary.text = action.label(activity)
                    btnSecondary.setOnClickListener { onSecondaryActionClick(publication, action, this@ViewHolder, it) }
                }
            }
        }

        /**
         * The holder's own primary button is passed rather than the clicked view, so the listener
         * always gets a TextView.
         */
        private fun onPrimaryActionClick(publication: Publication, opdsAction: OPDSAction, holder: ViewHolder, view: View) {
            listener.onActionClick(publication, opdsAction, holder.btnPrimary)
        }

        // The secondary button is handed to the listener for the secondary action.
        private fun onSecondaryActionClick(publication: Publication, opdsAction: OPDSAction, holder: ViewHolder, view: View) {
            listener.onActionClick(publication, opdsAction, holder.btnSecondary)
        }

        /**
         * Chips are inflated without a parent and added in subject order. bind clears the group
         * first, so rebinding does not duplicate chips.
         */
        private fun addSubjectChip(chipGroup: ChipGroup, subject: Subject) {
            val chip = LayoutInflater.from(mContext).inflate(R.layout.item_chip_subject, null) as Chip
            chip.text = subject.name
            chipGroup.addView(chip)
            chip.setOnClickListener {
                onSubjectClick(subject, it)
            }
        }

        /**
         * Subjects with no usable OPDS link keep their chip, but tapping it does nothing.
         */
        private fun onSubjectClick(subject: Subject, view: View) {
            val link = OPDSUtilities.getInstance(mContext).findOpdsLink(subject.links)
            if (link != null) {
                OPDSActivity.openLink(mContext, link)
            }
        }

        /**
         * If no cover link is found, a null href is passed on to the image browser.
         */
        private fun onCoverClick(publication: Publication, view: View) {
            val link = OPDSUtilities.getInstance(mContext).findCoverLink(publication)

            ImageBrowserActivity.start(mContext, link?.href)
        }

        private fun onHeaderClick(publication: Publication, view: View) {
            OPDSBookMetadataActivity.start(mContext, publication)
        }

        /**
         * Used as the Html.ImageGetter for the description, and it runs on the IO dispatcher
         * because it opens a network stream. Only http and https URLs are fetched: a file: or
         * content: source returns null at once. Any failure (bad URL, network error, undecodable
         * image) also yields null, which leaves that image out. Bounds are set to the intrinsic
         * size so the image is laid out at its natural pixel size.
         */
        private fun loadDrawable(url: String): Drawable? {
            val drawable: Drawable
            try {
                val imageUrl = URL(url)
                if (!imageUrl.protocol.equals("http", ignoreCase = true) &&
                    !imageUrl.protocol.equals("https", ignoreCase = true)
                ) {
                    return null
                }
                drawable = imageUrl.openStream().use { Drawable.createFromStream(it, "") }!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            } catch (e: Exception) {
                return null
            }

            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

            return drawable
        }

        /**
         * Each reading-order link becomes one row, in order. A null publication gives an empty
         * list, but the adapter is still attached.
         */
        private fun initAudioBookRecyclerView(publication: Publication?) {
            val items = mutableListOf<Link>()
            publication?.readingOrder?.forEach {
                items.add(it)
            }
            val adapter = ViewBinderAdapter(AudioBookViewBinder(publication))
            audioBookRecyclerView.layoutManager = LinearLayoutManager(mContext)
            audioBookRecyclerView.itemAnimator = DefaultItemAnimator()
            audioBookRecyclerView.adapter = adapter
            adapter.submitList(items)
        }

        /**
         * Only non-sample acquisition links are considered, with priority in three passes. An LCP
         * license link wins first, then any RWPM link, then the first link of a listed format. For
         * example, with an EPUB link and an LCP license link present, the license is chosen, so
         * the Format row below (EPUB or PDF only) is not added. With no match the result is null.
         */
        private suspend fun Publication.findMediaType(): MediaType? =
            links.filterByRelPrefix("http://opds-spec.org/acquisition")
                .filterNot { link ->
                    link.rels.contains("http://opds-spec.org/acquisition/sample")
                }
                .let {
                    it.find { link -> link.linkMediaType().matches(MediaType.LCP_LICENSE_DOCUMENT) }

                        ?: it.find { link -> link.linkMediaType().isRwpm }

                        ?: it.find { link ->
                            link.linkMediaType().matchesAny(
                                MediaType.READIUM_AUDIOBOOK,
                                MediaType.READIUM_WEBPUB,
                                MediaType.DIVINA,
                                MediaType.EPUB,
                                MediaType.PDF,
                                MediaType.CBZ,
                                MediaType.ZAB
                            )
                        }
                }
                ?.linkMediaType()?.canonicalMediaType()

        /**
         * Row order built here: media kind, availability, copies and holds, page count, duration,
         * languages, then protection. The format row is inserted later at index 1, right after the
         * first row.
         */
        private fun initParamRecyclerView(publication: Publication) {
            paramModels.clear()
            val oPDSUtilities = OPDSUtilities.getInstance(mContext)
            publication.mediaCategory?.let {
                paramModels.add(BookDetailParamModel(BookDetailParamModel.Type.MediaKind(it)))
            }

            // Availability comes only from the first link that carries it. Copies and holds are
            // added for every link that has them, so several links can add several rows.
            var availabilityAdded = false
            var protectionItem: BookDetailParamModel? = null
            publication.links.forEach { link ->
                if (!availabilityAdded) {
                    link.properties.availability?.let { availability ->
                        val item = BookDetailParamModel()
                        item.type = BookDetailParamModel.Type.Availability
                        // For UNAVAILABLE and RESERVED, a known end date replaces the on-hold or
                        // in-queue text. For example, RESERVED with no until date shows the
                        // in-queue string.
                        if (availability.state == Availability.State.UNAVAILABLE) {
                            item.name = mContext.getString(R.string.availability)

                            val until = availability.until
                            item.value = if (until == null) {
                                mContext.getString(R.string.on_hold)
                            } else {
                                TimeFormatter.formatDate(until)
                            }
                        } else if (availability.state == Availability.State.RESERVED) {
                            item.name = mContext.getString(R.string.availability)
                            val until = availability.until
                            item.value = if (until == null) {
                                mContext.getString(R.string.in_queue)
                            } else {
                                TimeFormatter.formatDate(until)
                            }
                        } else if (availability.state == Availability.State.AVAILABLE
                            || availability.state == Availability.State.READY
                        ) {
                            // Available and ready states show a value with no label.
                            item.name = null
                            item.value = mContext.getString(R.string.available)
                        }
                        paramModels.add(item)
                        availabilityAdded = true
                    }
                }
                link.properties.copies?.let {
                    val item = BookDetailParamModel()
                    item.type = BookDetailParamModel.Type.Copies
                    item.name = mContext.getString(R.string.copies)
                    item.value = it.available?.toString()
                    paramModels.add(item)
                }
                link.properties.holds?.let {
                    val item = BookDetailParamModel()
                    item.type = BookDetailParamModel.Type.Holds
                    item.name = mContext.getString(R.string.holds)
                    // Missing position or total is formatted as an empty string, never as the text
                    // null.
                    item.value = String.format(
                        mContext.getString(R.string.hold_position),
                        it.position?.toString() ?: "", it.total?.toString() ?: ""
                    )
                    paramModels.add(item)
                }

                // Acquisition here means any rel starting with the acquisition prefix, which also
                // covers sub-rels such as buy or borrow. Sample links are excluded through
                // OPDSUtilities.
                val hasAcquisition = link.rels
                    .any { it.startsWith("http://opds-spec.org/acquisition") } && !oPDSUtilities.isSampleLink(link)

                if (hasAcquisition) {
                    DebugLog.logMessage("linkItem.mediaType=====${link.mediaType}")
                    var isLcp = false
                    var isAcs = false

                    // An indirect acquisition chain that contains both an LCP license and an ACSM
                    // marks the link as LCP, because LCP is tested first.
                    link.properties.indirectAcquisitions.forEach {
                        DebugLog.logMessage("it.mediaType=====${it.mediaType}")
                        if (it.mediaType.matches(MediaType.LCP_LICENSE_DOCUMENT)) {
                            isLcp = true
                        } else if (it.mediaType.matches(MediaType.ACSM)) {
                            isAcs = true
                        }
                    }

                    // Each protected acquisition link overwrites protectionItem, so the last such
                    // link in publication.links sets the single protection row.
                    if (isLcp || isAcs) {
                        protectionItem = BookDetailParamModel(
                            BookDetailParamModel.Type.Protection,
                            mContext.getString(R.string.protection),
                            if (isLcp) mContext.getString(R.string.lcp)
                            else if (isAcs) mContext.getString(R.string.acs)
                            else null
                        )
                    }
                }
            }

            // numberOfPages and duration each add a row only when present. Duration is truncated
            // to whole units before formatting.
            publication.metadata.numberOfPages?.let {
                val item = BookDetailParamModel()
                item.type = BookDetailParamModel.Type.PageCount
                item.name = mContext.getString(R.string.numberofpages)
                item.value = it.toString()
                paramModels.add(item)
            }
            publication.metadata.duration?.let {
                val item = BookDetailParamModel()
                item.type = BookDetailParamModel.Type.Duration
                item.name = mContext.getString(R.string.durations)
                item.value = TimeFormatter.formatShortDuration(it.toLong())
                paramModels.add(item)
            }
            // Languages produce a row only when joinLanguages returns non-null.
            val languages = oPDSUtilities.joinLanguages(
                mContext,
                publication.metadata.languages
            )

            if (languages != null) {
                val item = BookDetailParamModel()
                item.type = BookDetailParamModel.Type.Language
                item.name = mContext.getString(R.string.languages)
                item.value = languages

                paramModels.add(item)
            }

            // last book detail parameter to be calculated
            launch {
                // The Dispatchers.Main launch is posted, so it runs after the synchronous rows
                // below are handed to the adapter. That is why the adapter is set again once the
                // format is known.
                // Only EPUB and PDF produce a Format row; other types add nothing.
                val mediaFormat = publication.findMediaType()?.takeIf { it.matchesAny(MediaType.EPUB, MediaType.PDF) }?.name
                // The insert at index 1 depends on the rows already present. With media kind
                // first, format follows it; with an empty list, format becomes the only row.
                if (mediaFormat?.isNotEmpty() == true) {
                    val item = BookDetailParamModel(
                        BookDetailParamModel.Type.Format,
                        mContext.getString(R.string.mediaformat),
                        mediaFormat
                    )
                    if (paramModels.size > 0) {
                        paramModels.add(1, item)
                    } else {
                        paramModels.add(item)
                    }

                    paramAdapter.submitList(paramModels)
                }
            }

            // Added after the launch call but before the coroutine runs, so protection is already
            // in the list when format is inserted.
            protectionItem?.let {
                paramModels.add(it)
            }

            val linearLayoutManager = LinearLayoutManager(mContext)
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

            paramRecyclerView.apply {
                layoutManager = linearLayoutManager
                itemAnimator = DefaultItemAnimator()
                adapter = paramAdapter
            }

            // Submits the rows available now; the format row, if any, arrives later from the
            // coroutine above.
            paramAdapter.submitList(paramModels)
        }

        /**
         * These accessors expose holder state to code outside the holder, such as the action
         * listener.
         */
        fun getPublication(): Publication? {
            return publication
        }

        fun getParamModels(): MutableList<BookDetailParamModel> {
            return paramModels
        }

        fun getProgressDialog(): ProgressDialog? {
            return progressDialog
        }

        /**
         * Replaces the list used by later binds; the adapter keeps whatever list it was last given
         * until the next submit.
         */
        fun setParamModels(models: MutableList<BookDetailParamModel>) {
            this.paramModels = models
        }

        fun setProgressDialog(dialog: ProgressDialog?) {
            this.progressDialog = dialog
        }

        fun setPublication(publication: Publication?) {
            this.publication = publication
        }

        /**
         * Views are cleared first, so each bind starts from an empty layout. An author with an
         * OPDS link gets the highlight color and opens that link when tapped. An author without
         * one gets the normal text color and a listener that does nothing, so both kinds respond
         * to touch the same way. A fourth or later author is skipped because childCount has
         * already reached 3.
         */
        fun bindAuthors(author_layout: AutoLinefeedLayout, authors: List<Contributor>) {
            author_layout.removeAllViews()
            authors.forEach {

                // Only display at most 3 authors.
                if (author_layout.childCount < 3) {
                    val textView = LayoutInflater.from(mContext).inflate(R.layout.text_author, null) as TextView
                    textView.text = it.name

                    val link = OPDSUtilities.getInstance(mContext).findOpdsLink(it.links)
                    if (link != null) {
                        // Uses the theme-less Resources.getColor overload.
                        textView.setTextColor(mContext.resources.getColor(R.color.colorPrimary_two))
                        textView.setOnClickListener { v ->
                            onAuthorClick(link, v)
                        }
                    } else {
                        textView.setTextColor(mContext.resources.getColor(R.color.text_primary))
                        textView.setOnClickListener { v ->
                            onNoOpClick(v)
                        }
                    }
                    author_layout.addView(textView)
                }
            }
        }

        /**
         * Keeps authors without a link clickable-looking but inert.
         */
        private fun onNoOpClick(view: View) {}

        /**
         * Modal and not cancelable by the user, so it stays up until dismissLoading is called.
         * Calling this again overwrites the stored reference.
         */
        fun showLoading() {
            progressDialog = ProgressDialog.show(
                mContext,
                null,
                mContext.getString(R.string.loading),
                false,
                false
            )
        }

        /**
         * Must run on the main thread, since it touches views and starts coroutines on the main
         * dispatcher. The publication is stored first so the asynchronous description check below
         * has something to compare against.
         */
        fun bind(publication: Publication) {
            this.publication = publication
            Glide.with(mContext)
                .load(OPDSUtilities.getInstance(mContext).getCoverUrl(publication))
                .into(headerCover)

            headerCover.setOnClickListener { onCoverClick(publication, it) }

            titleView.text = publication.metadata.title
            bindAuthors(authorLayout, publication.metadata.mainContributors)

            setupOPDSActions(publication)
            aboutContainer.setOnClickListener { onHeaderClick(publication, it) }

            // With no description, the text view keeps whatever text it had before.
            publication.metadata.description?.let {
                val imageGetter = Html.ImageGetter { source ->
                    loadDrawable(source)
                }
                // Shown at once without its images; the images are fetched off the main thread.
                descriptionView.text = @Suppress("DEPRECATION") Html.fromHtml(it, null, null)
                launch {
                    val text = withContext(Dispatchers.IO) {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(it,
                            imageGetter, null)
                    }
                    // Reference check: if the holder was rebound to another publication while the
                    // images loaded, the stale text is dropped.
                    if (this@ViewHolder.publication === publication) {
                        descriptionView.text = text
                    }
                }
            }

            // Chips are cleared before adding, which lets a recycled holder be rebound without
            // leftovers.
            chipGroup.removeAllViews()

            publication.metadata.subjects.forEach {
                addSubjectChip(chipGroup, it)
            }

            initParamRecyclerView(publication)

            // The self link's media type decides the layout. A Readium audiobook or audiobook
            // manifest shows the track list and hides the header buttons. Any other type, or no
            // self link, shows the header buttons instead.
            val selfLink = OPDSUtilities.getInstance(mContext).findSelfLink(publication.links)
            selfLink?.let {
                val isAudiobook = it.mediaType.matchesAny(MediaType.READIUM_AUDIOBOOK, MediaType.READIUM_AUDIOBOOK_MANIFEST)
                if (isAudiobook) {
                    audioBookRecyclerView.isVisible = true
                    initAudioBookRecyclerView(publication)

                    bookInfoHeaderButtonStub.isVisible = false
                } else {
                    audioBookRecyclerView.isVisible = false

                    bookInfoHeaderButtonStub.isVisible = true
                }
            } ?: let {
                audioBookRecyclerView.isVisible = false

                bookInfoHeaderButtonStub.isVisible = true
            }
        }

        /**
         * Safe to call when no dialog was shown: a null or already dismissed dialog is left alone.
         */
        fun dismissLoading() {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    /**
     * Delegates to the MainScope created with the binder, so every launch in the class shares one
     * context on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}

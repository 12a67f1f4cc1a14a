/*
 * Shows one OPDS publication at the top of a list, followed by rows of books fetched from feeds
 * linked to it. The publication comes from the arguments, or is loaded from a link through
 * OPDSViewModel.parseLink in loadData. populateBlocks then builds section headers keyed by order,
 * and downloadBlockItemData fetches them one at a time, each finished coroutine starting the next.
 * Every non-empty result is appended to bookBlocks, and refreshList resubmits the publication plus
 * those sections to the adapter. A wishlist menu item, driven by inWishlist, wishlistHref and
 * view-model events, appears only when the publication has a wishlist link, and EventBus import
 * events also redraw the list.
 */
package com.lanredor.android.ui.opds

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BlocksModel
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.bean.event.PublicationDownloadStartEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.home.PublicationAdapter2
import com.lanredor.android.ui.list.MultiTypeListAdapter
import com.lanredor.android.utils.DebugLog
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.PublicationInteractionController
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.readium.isPresent
import com.lanredor.android.utils.extensions.readium.mainContributors
import com.lanredor.android.utils.extensions.readium.opds1EntryAlternateLink
import com.lanredor.android.utils.extensions.readium.productionCompanies
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import contract.PresenterContract
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpException
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * Displays an OPDS publication and its related sections.
 *
 * 1) If it's created via [newInstanceWithLink], then it requests the data via the "link"
 * 2) If it's created via [newInstanceWithPublication], it assigns to the @property publication
 */
class OPDSBookDetailFragment : BaseFragment<BooksPresenter>(), PresenterContract.BooksView {

    /**
     * Has two roles: while populateBlocks assigns sections it is the next free key, and afterwards
     * it is reset to 0 and becomes the cursor for the next section downloadBlockItemData will
     * fetch.
     */
    var blockIndex = 0

    /**
     * Assigned in setupViews; refreshList touches it, so it must not run before setupViews.
     */
    private lateinit var listAdapter: MultiTypeListAdapter

    /**
     * Captured in onPrepareOptionsMenu; while it is null, wishlist updates still change inWishlist
     * and wishlistHref but leave the menu untouched.
     */
    private var optionsMenu: Menu? = null
    /**
     * Re-read from the wishlist link only when that link's href changes, so a toggle confirmed by
     * the view model survives later menu preparations.
     */
    private var inWishlist = false
    private var wishlistHref: String? = null

    /**
     * The [Publication] retrieved from [link] or null if it
     * - fails loading from [link],
     * - or none is provided by constructor [newInstanceWithPublication]
     */
    var publication: Publication? = null

    /** may be null if [publication] is provided by constructor [newInstanceWithPublication] */
    var link: Link? = null

    /**
     * Keys run 0..n-1 with no gaps because every insert uses blockIndex++; downloadBlockItemData
     * relies on this and stops at the first missing key.
     */
    var blocksModels: MutableMap<Int, BlocksModel> = LinkedHashMap()

    /**
     * Filled in the same order as blocksModels keys, because sections are downloaded strictly one
     * after another.
     */
    private val bookBlocks: MutableList<HomeBookBlockBean> = mutableListOf()

    private val viewModel by viewModels<OPDSViewModel>()

    /**
     * Lazy, so requireActivity is called only on first use, after the fragment is attached.
     */
    private val helper: PublicationInteractionController by lazy {
        PublicationInteractionController(requireActivity())
    }

    /* ------------------------------------------------------------------- */
    // region Constructor
    /* ------------------------------------------------------------------- */

    companion object {

        /**
         * Bundle key for the Link; a Publication is stored by putPublication under its own key.
         */
        private const val LINK_ARG = "link"

        /**
         * @see [newInstanceWithPublication] constructor with a [Publication] Object
         *
         * This link's href will be used to fetch the related Publication data
         */
        fun newInstanceWithLink(link: Link) = OPDSBookDetailFragment().apply {
            // Stored as arguments so they survive fragment recreation; initData reads them back.
            arguments = Bundle().also {
                it.putParcelable(LINK_ARG, link)
            }
        }

        /**
         * @see [newInstanceWithLink] constructor with a [Link] Object
         *
         * Obtains Related data from the passed [Publication] Object
         */
        fun newInstanceWithPublication(data: Publication) =
            OPDSBookDetailFragment().apply {
                arguments = Bundle().also {
                    it.putPublication(data)
                }
            }
    }

    override fun getLayoutId() = R.layout.fragment_opds_detail_page

    /* ------------------------------------------------------------------- */
    // region Abstract functions Implementation
    /* ------------------------------------------------------------------- */

    override fun initData() {
        // Both are read; when both are present, loadData uses the publication and ignores the
        // link.
        publication = arguments?.getPublicationOrNull()
        link = arguments?.getParcelable(LINK_ARG)
        DebugLog.logMessage("mUrl====" + link?.href)
        presenter = BooksPresenter()
    }

    override fun setupViews() {
        // One listener instance serves both binders, so top-row actions and section clicks both
        // end up in ItemActionListener.
        listAdapter = MultiTypeListAdapter.create {
            val listener = ItemActionListener()
            addViewBinderFor(
                Publication::class.java,
                OPDSDetailPageTopViewBinder(
                    requireActivity(),
                    listener
                )
            )
            addViewBinderFor(
                HomeBookBlockBean::class.java,
                HomeBookBlockAdapter(
                    requireActivity(),
                    listener,
                    listener
                )
            )
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            adapter = listAdapter
        }
        // The guard is needed because EventBus throws when the same subscriber registers twice,
        // which a second setupViews call would otherwise cause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * With neither a publication nor a link nothing is loaded, and the list stays empty.
     */
    override fun loadData() {
        if (publication != null) {
            populateBlocks()

        } else if (link != null) {

            // The spinner is shown only on the link path; both outcomes below hide it again.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            // Tied to the view lifecycle, so the coroutine is cancelled if the view is destroyed
            // before parsing ends.
            viewLifecycleOwner.lifecycleScope.launch {
                val result = viewModel.parseLink(link!!)

                // On success the parsed publication replaces the null field before populateBlocks,
                // which reads it for every section.
                if (result.isSuccess) {
                    result.getOrThrow().also {

                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE

                        publication = it.publication
                        populateBlocks()
                    }
                }

                // On failure an error toast is shown only while the fragment is still attached to
                // an activity.
                if (result.isFailure) {

                    val e = result.exceptionOrNull() as HttpException
                    activity?.also {

                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE

                        ToastHelper.showError(it, e, R.string.datas_parse_failed)
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------------------- */
    // region Content Display
    /* ------------------------------------------------------------------- */

    /**
     * Populate Blocks/Sections from the [Publication] (no async data fetching)
     *
     * Blocks_1) [Publication]'s series, main contributors, publishers and production companies:
     *           a section titled with each [Contributor.name] that has an OPDS link
     *
     * Blocks_2) [Publication]'s related links whose [Link.mediaType] is OPDS 1 or OPDS 2
     *
     * Blocks_3) [Publication]'s links that are navigation and acquisition links
     *
     * Each section is added to [blocksModels], then [downloadBlockItemData] loads their items.
     */
    fun populateBlocks() {

        // Collects the wishlist outcomes of addToWishlist/removeFromWishlist; launchWhenStarted
        // pauses the collection while the fragment is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                viewModel.uiState.collect {
                    if (it is OPDSViewModel.OpdsEvent.Idle) return@collect
                    // The state is set before updateWishlistIcon so the icon reflects the new
                    // value.
                    if (it is OPDSViewModel.OpdsEvent.AddToWishlistSucceeded) {
                        inWishlist = true
                        updateWishlistIcon()
                        ToastHelper.showLongMessage(
                            requireContext(),
                            getString(R.string.add_to_wishlist_success)
                        )
                    } else if (it is OPDSViewModel.OpdsEvent.OnAddToWishlistFailed) {
                        // Failures leave inWishlist untouched, so the icon keeps showing the
                        // previous state.
                        ToastHelper.showError(
                            requireContext(),
                            it.e,
                            R.string.add_to_wishlist_failed
                        )
                    } else if (it is OPDSViewModel.OpdsEvent.RemoveFromWishlistSucceeded) {
                        inWishlist = false
                        updateWishlistIcon()
                        ToastHelper.showLongMessage(
                            requireContext(),
                            getString(R.string.remove_from_wishlist_success)
                        )
                    } else if (it is OPDSViewModel.OpdsEvent.OnRemoveFromWishlistFailed) {
                        ToastHelper.showError(
                            requireContext(),
                            it.e,
                            R.string.remove_from_wishlist_failed
                        )
                    }
                }
            }

        val oPDSUtilities = OPDSUtilities.getInstance(requireActivity())

        DebugLog.logLong("mPublication?.toJSON().toString()====" + publication?.jsonManifest)

        // Blocks_1)

        blockIndex = 0
        // Cleared so the rebuilt sections again start at key 0.
        blocksModels.clear()

        // Section order is series, main contributors, related OPDS feeds, publishers, production
        // companies, then navigation-acquisition links; e.g. one linked series, two linked authors
        // and one related feed give keys 0, 1, 2 and 3.
        publication?.let {
            addContributorSections(oPDSUtilities, it.metadata.belongsToSeries)
            addContributorSections(oPDSUtilities, it.metadata.mainContributors)
        }

        // Blocks_2)

        publication?.let {
            // Only related links whose media type is OPDS 1 or OPDS 2 become sections.
            it.linksWithRel("related")
                .filter { link ->
                    link.mediaType.matchesAny(MediaType.OPDS1, MediaType.OPDS2)
                }
                .also { related ->
                    for (it in related) {
                        addSectionHeader(it.title ?: "", it)
                    }
                }
        }

        publication?.let {
            addContributorSections(oPDSUtilities, it.metadata.publishers)
            addContributorSections(oPDSUtilities, it.metadata.productionCompanies)
        }

        publication?.let {
            // A link becomes a section only when OPDSUtilities classes it as both a navigation
            // link and an acquisition link.
            for (link in it.links) {
                link.href.let { href ->

                    if (OPDSUtilities.getInstance(requireActivity())
                            .isNavigationLink(link) && OPDSUtilities.getInstance(
                            requireActivity()
                        ).isAcquisition(link)
                    ) {

                        // Blocks_3)

                        val homeTitleBean = HomeTitleBean().apply {
                            // The title is set only when the link has one; otherwise HomeTitleBean
                            // keeps its default.
                            link.title?.let {
                                this.title = it
                            }
                            type = HomeTitleBean.Type.FEEDBOOKS
                            showMore = true
                            moreLink = link
                        }

                        blocksModels[blockIndex++] = BlocksModel(homeTitleBean, link)
                    }
                }
            }
        }

        // Reset so the download chain starts at the first section, key 0.
        blockIndex = 0

        // Downloads run asynchronously, so refreshList here shows the top publication plus any
        // rows already in bookBlocks, and sections appear later as each one finishes.
        downloadBlockItemData()
        refreshList()
        updateWishlistMenu()
    }

    /**
     * Only swaps the drawable; does nothing until optionsMenu has been captured.
     */
    fun updateWishlistIcon() {

        val wishlistItem = optionsMenu?.findItem(R.id.menu_wishlist)

        if (inWishlist) {
            wishlistItem?.setIcon(R.drawable.ic_bookmark_added)
        } else {
            wishlistItem?.setIcon(R.drawable.ic_bookmark_add)
        }
    }

    fun updateWishlistMenu() {

        // Uses the first link carrying the wishlist item rel; e.g. on the first call with href A,
        // inWishlist comes from A's isPresent, later calls with A keep any toggled value, and a
        // new href B reads B's isPresent again.
        publication?.links?.firstOrNull {
            "http://opds-spec.org/wishlist/item" in it.rels
        }?.also { wishlistLink ->
            if (wishlistHref != wishlistLink.href) inWishlist = wishlistLink.isPresent
            wishlistHref = wishlistLink.href
            optionsMenu?.findItem(R.id.menu_wishlist)?.isVisible = true
            updateWishlistIcon()
        } ?: run {
            // Without a wishlist link the item is hidden.
            optionsMenu?.findItem(R.id.menu_wishlist)?.isVisible = false
        }
    }

    /** contributor: Series/main contributors/Publishers/Production companies */
    private fun addContributorSections(
        utilities: OPDSUtilities,
        contributors: List<Contributor>
    ) {
        // Contributors for which findOpdsLink finds no link are skipped, and an empty list adds no
        // section.
        for (contributor in contributors) {
            utilities.findOpdsLink(contributor.links)?.run {
                addSectionHeader(contributor.name, this)
            }
        }
    }

    /** generates a [BlocksModel] for a Block/Section
     * 1) link: to fetch data from
     * 2) HomeTitleBean: display block/section items information
     *
     * [blockIndex] determines the order of each block. All [BlocksModel] are added to
     * @property blocksModels with it as key
     */
    private fun addSectionHeader(title: String, link: Link) {

        // The FEEDBOOKS type makes onTitleClick open moreLink in OPDSActivity when the header is
        // tapped.
        val homeTitleBean = HomeTitleBean().apply {
            this.title = title
            type = HomeTitleBean.Type.FEEDBOOKS
            moreLink = link
            showMore = true
        }

        // Post-increment: the section takes the current index, and the counter moves on for the
        // next one.
        blocksModels[blockIndex++] = BlocksModel(homeTitleBean, link)
    }

    /** Download and display Block/Section '[BlocksModel.link] > feed >
     *  [feed].publications', add to @property bookBlocks list.
     *
     *  @see: [blocksModels] for [BlocksModel.link]
     *  @see: [OpdsViewModel.parseLink] for how [feed] is obtained
     */
    private fun downloadBlockItemData() {

        // Ends the chain once the cursor passes the last key, or right away when no sections were
        // built.
        val blockModel = blocksModels[blockIndex] ?: return
        // Advanced before launching, so the recursive call at the end of the coroutine reads the
        // next key.
        blockIndex++ // advances to the next section

        viewLifecycleOwner.lifecycleScope.launch {
            val result = viewModel.parseLink(blockModel.link)

            // Keeps at most the first 10 feed publications, and a missing feed or publication list
            // becomes an empty list; e.g. a feed of 25 gives 10.
            val blockPublications: Try<List<Publication>, HttpException> = if (result.isSuccess) {
                Try.success(
                    result.getOrThrow().feed?.publications?.take(10) ?: emptyList()
                )
            } else {
                Try.failure(result.exceptionOrNull()!!)
            }

            if (blockPublications.isSuccess) {
                var publications = blockPublications.getOrThrow()
                // Drops the publication this page already shows, matched by identifier; e.g. 10
                // taken with one match leaves 9, since the filter runs after take.
                val identifier = publication?.metadata?.identifier
                if (identifier != null) {
                    publications = publications.filter {
                        it.metadata.identifier != identifier
                    }
                }

                // Sections with nothing left after filtering get no row.
                if (publications.isNotEmpty()) {

                    // Pairs each publication with a stored non-sample entry matched by its
                    // self-link href, or with null when it has no self link or nothing matches.
                    val opdsPublications = publications.map {
                        val selfLink = it.selfLinkHref
                        OpdsPublication(
                            it,
                            if (selfLink.isNullOrEmpty()) null
                            else CantookDatabase.getInstance(requireContext()).publicationDao()
                                .getNonSamplePublications(selfLink).firstOrNull()
                        )
                    }

                    // The block id combines the FEEDBOOKS type with the section's link.
                    val homeBookBlockBean = HomeBookBlockBean(
                        opdsPublications.toMutableList(),
                        HomeBookBlockBean.Status.SUCCESS,
                        null,
                        HomeBookBlockBean.HomeBookBlockBeanID(
                            HomeTitleBean.Type.FEEDBOOKS,
                            blockModel.link
                        )
                    ).also {
                        // Carries the header built in populateBlocks so the row shows its title
                        // and more link.
                        it.titleItemBeam = blockModel.titleItemBeam
                    }

                    bookBlocks.add(homeBookBlockBean)

                    refreshList()
                }
            }

            // A failed section is only logged; the chain still moves on to the next section below.
            if (blockPublications.isFailure) {
                Timber.e(
                    blockPublications.exceptionOrNull()
                )
            }

            // Fetch data for the next section
            downloadBlockItemData()
        }
    }

    /**
     * displays the [Publication] top part, then all block/sections
     */
    private fun refreshList() {
        // The publication, if any, comes first and is bound by OPDSDetailPageTopViewBinder; every
        // HomeBookBlockBean after it goes to HomeBookBlockAdapter.
        val models = ArrayList<Any>(2 + bookBlocks.size)
        publication?.let { models.add(it) }
        models.addAll(bookBlocks)
        listAdapter.submitList(models)
    }

    /* ------------------------------------------------------------------- */
    // region EventBus Callbacks
    /* ------------------------------------------------------------------- */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookImportStart(event: PublicationDownloadStartEvent) {
        DebugLog.logMessage("onBookImportStart-event--------")
        // Resubmits the current models so the visible rows are rebound.
        refreshList()
    }

    /** refreshes the list once an import has succeeded */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookImported(event: ImportBookFinishedEvent) {
        DebugLog.logMessage("onBookImported-event--------")
        // Failed imports leave the list as it is.
        if (event.success) {
            refreshList()
        }
    }

    /* ------------------------------------------------------------------- */
    // region Inner class
    /* ------------------------------------------------------------------- */

    /**
     * handle Opds section events:
     * - open a list or an opds activity for sections
     * - or open an opds activity for a publication
     */
    inner class ItemActionListener : HomeBookBlockAdapter.OnTitleClickListener,
        PublicationAdapter2.PublicationListener, OPDSDetailPageTopViewBinder.OnActionClickListener {

        /**
         * Opens a book info sheet for the chosen action; picking a book there replaces the top
         * publication through PublicationSelectionListener.
         */
        override fun onActionClick(
            publication: Publication,
            action: OPDSAction,
            button: TextView
        ) {
            // Does nothing when the fragment is no longer attached.
            val activity = this@OPDSBookDetailFragment.activity ?: return
            BookInfoBottomSheetDialogFragment.newInstanceForServer(
                publication,
                action,
                PublicationSelectionListener()
            )
                .show(activity.supportFragmentManager, "Dialog")
        }

        /** Opens another activity, displaying the sections' items  */
        override fun onTitleClick(item: HomeTitleBean) {
            // Types are compared by identity; types other than the five handled here are ignored.
            if (item.type === HomeTitleBean.Type.EXPRINGSOON) {
                BookListActivity.startExpiringSoon(requireActivity())
            } else if (item.type === HomeTitleBean.Type.RECENTLYREAD) {
                BookListActivity.startRecentlyRead(requireActivity())
            } else if (item.type === HomeTitleBean.Type.RECENTLYADDED) {
                BookListActivity.startRecentlyAdded(requireActivity())
            } else if (item.type === HomeTitleBean.Type.FEEDBOOKS) {
                // FEEDBOOKS and SHELF headers both open their moreLink, and do nothing when it is
                // null.
                item.moreLink?.let {
                    OPDSActivity.openLink(
                        requireActivity(),
                        it
                    )
                }
            } else if (item.type === HomeTitleBean.Type.SHELF) {
                item.moreLink?.let {
                    OPDSActivity.openLink(
                        requireActivity(),
                        it
                    )
                }
            }
        }

        override fun onItemClick(publication: Publication) {
            // Prefers the OPDS 1 alternate entry link and reloads from it; otherwise the
            // publication object is handed over directly.
            val alternateLink = publication.opds1EntryAlternateLink
            if (alternateLink != null) {
                OPDSActivity.openLink(
                    requireActivity(),
                    alternateLink
                )
            } else {
                OPDSActivity.openPublication(
                    requireActivity(),
                    publication
                )
            }
        }

        /**
         * Returns false, so the long click is not reported as consumed.
         */
        override fun onItemLongClick(publication: Publication): Boolean {
            DebugLog.logLong(publication.jsonManifest)
            viewLifecycleOwner.lifecycleScope.launch {
                helper.showBookInfoBottomSheet(publication)
            }
            return false
        }
    }

    private inner class PublicationSelectionListener : BookInfoBottomSheetDialogFragment.OnBookSelectedListener{
        override fun onBookSelected(publication: Publication) {
            // refreshList redraws the top row with the chosen publication; the rows already in
            // bookBlocks stay as they are.
            this@OPDSBookDetailFragment.publication = publication
            refreshList()
        }

    }

    /* ------------------------------------------------------------------- */
    // region Menu
    /* ------------------------------------------------------------------- */

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_book_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Mirrors the registration in setupViews, so no events reach this fragment once its view
        // is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Stored on each preparation so that wishlist updates target the menu currently shown.
        optionsMenu = menu
        updateWishlistMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.menu_wishlist -> {
                // Does nothing until a wishlist link has been seen; the result comes back through
                // the uiState collector, which flips inWishlist and the icon.
                wishlistHref?.also {
                    if (inWishlist) {
                        viewModel.removeFromWishlist(requireContext(), it)
                    } else {
                        viewModel.addToWishlist(requireContext(), it)
                    }
                }
            }
        }
        // Always defers to the superclass, so the wishlist tap is not reported as consumed here.
        return super.onOptionsItemSelected(item)
    }
}

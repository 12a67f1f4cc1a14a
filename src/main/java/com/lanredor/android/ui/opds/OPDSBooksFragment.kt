/*
 * Shows an OPDS feed's publications in a three-column paged grid, and drives the filter and search
 * menu items from the feed's content. initData builds the BooksViewModel through its factory for
 * the url argument, then collects two flows on the view lifecycle: pages are mapped to
 * OpdsPublication pairs with their local database entry, and each feed emission updates menu
 * visibility. Visibility is also recomputed in onPrepareOptionsMenu, and the stored menu reference
 * is what lets later feed emissions reach the items. updateSearchVisibility also stores the search
 * link that openSearch later uses, so search has nothing to open until it has run with a loaded
 * feed.
 */
package com.lanredor.android.ui.opds

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.map
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.home.PublicationAdapter2
import com.lanredor.android.ui.list.PageLoadStateAdapter
import com.lanredor.android.ui.list.PagingViewBinderAdapter
import com.lanredor.android.utils.DebugLog
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.PublicationInteractionController
import com.lanredor.android.utils.extensions.readium.opds1EntryAlternateLink
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import com.lanredor.android.widgets.FacetsBottomSheetFragment
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import contract.PresenterContract

class OPDSBooksFragment : BaseFragment<BooksPresenter>(), PresenterContract.BooksView {
    private var url: String = ""
    private var fromSearch: Boolean = false
    private val adapter = PagingViewBinderAdapter(
        PublicationAdapter2(
            PublicationAdapter2.LayoutType.OPDS,
            ItemActionListener()
        )
    )
    private var menu: Menu? = null

    private lateinit var viewModel: BooksViewModel
    private val lazyHelper: PublicationInteractionController by lazy { PublicationInteractionController(requireActivity()) }

    override fun initData() {
        // requireNotNull throws if the fragment was built without the url argument that
        // newInstance puts in.
        url = requireNotNull(arguments?.getString(ARG_URL))
        fromSearch = arguments?.getBoolean(ARG_FROM_SEARCH) ?: false
        presenter = BooksPresenter()
        // Scoped to this fragment, so the view model and its cached pages outlive configuration
        // changes; the factory receives the activity as its context.
        viewModel = ViewModelProvider(
            this,
            BooksViewModel.BooksViewModelFactory(requireActivity(), url)
        ).get(BooksViewModel::class.java)
        viewModel.pagingFlow.onEach { pagingData ->
            // Pair each publication with its locally stored copy, if any.
            val wrapped = pagingData.map { publication ->
                val selfUri = publication.selfLinkHref
                // Publications without a self link href skip the database lookup and pair with a
                // null entity.
                val entity = if (selfUri.isNullOrEmpty()) {
                    null
                } else {
                    // One lookup runs for each publication of each page, and only the first
                    // non-sample match is kept.
                    CantookDatabase.getInstance(requireContext()).publicationDao()
                        .getNonSamplePublications(selfUri).firstOrNull()
                }
                OpdsPublication(publication, entity)
            }
            adapter.submitData(wrapped)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // feedFlow is a StateFlow, so collection starts with the current feed; while the menu is
        // still null both updates do nothing.
        viewModel.feedFlow.onEach {
                updateFilterVisibility()
                updateSearchVisibility()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private var searchLink: Link? = null
    /**
     * Does nothing until updateSearchVisibility has found and stored a search link.
     */
    private fun openSearch() {
        searchLink?.let {
            SearchActivity.start(
                requireActivity(), it, url, SearchActivity.SearchSource.OPDS
            )
        }
    }

    override fun setupViews() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 3)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // The footer shows page load state, and its retry callback asks the paging adapter to
        // retry the failed load.
        recyclerView.adapter = adapter.withLoadStateFooter(
            PageLoadStateAdapter { adapter.retry() }
        )
    }

    override fun getLayoutId() = R.layout.fragment_opds_book

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_opds_book, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    @ExperimentalFoundationApi
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                // A tap before the feed has loaded opens no sheet.
                val feed = viewModel.feedFlow.value
                if (feed != null) {
                    FacetsBottomSheetFragment.newInstance(feed, url).show(
                        requireActivity().supportFragmentManager, "Dialog"
                    )
                }
            }
            R.id.menu_search -> {
                openSearch()
            }
        }
        // Always defers to the base class, so handling is reported as whatever it returns.
        return super.onOptionsItemSelected(item)
    }


    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Kept so later feed emissions can change item visibility after this call.
        this.menu = menu
        updateFilterVisibility()
        updateSearchVisibility()
    }

    private fun updateFilterVisibility() {
        menu?.findItem(R.id.action_filter)?.run {
            // Visible only when the loaded feed has at least one facet; hidden while the feed is
            // null.
            isVisible = viewModel.feedFlow.value?.facets?.isNotEmpty() ?: false
        }
    }

    private fun updateSearchVisibility() {
        menu?.findItem(R.id.menu_search)?.run {
            // Hidden for lists opened from a search, in which case searchLink is never set;
            // otherwise searchLink is refreshed from the feed links and the item shows only if one
            // was found.
            isVisible = if (fromSearch) {
                false
            } else {
                val feed = viewModel.feedFlow.value
                if (feed != null) {
                    searchLink = OPDSUtilities.getInstance(requireActivity()).findSearchLink(feed.links)
                    searchLink != null
                } else {
                    false
                }
            }
        }
    }

    inner class ItemActionListener : PublicationAdapter2.PublicationListener {
        override fun onItemLongClick(publication: Publication): Boolean {
            DebugLog.logLong(publication.jsonManifest)
            viewLifecycleOwner.lifecycleScope.launch { lazyHelper.showBookInfoBottomSheet(publication) }
            return false
        }

        override fun onItemClick(publication: Publication) {
            // Entries with an alternate link navigate to that link; others open the publication
            // itself.
            val alternate =  publication.opds1EntryAlternateLink
            if (alternate != null) {
                OPDSActivity.openLink(requireActivity(), alternate)
            } else {
                OPDSActivity.openPublication(requireActivity(), publication)
            }
        }
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_FROM_SEARCH = "fromsearch"

        /**
         * Both arguments are read back in initData.
         */
        fun newInstance(url: String, fromSearch: Boolean) = OPDSBooksFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_URL, url)
                putBoolean(ARG_FROM_SEARCH, fromSearch)
            }
        }
    }
}

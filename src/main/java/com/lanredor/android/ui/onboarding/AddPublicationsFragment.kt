/*
 * Shows the publications of the OPDS feed at the url argument in a three-column paged grid during
 * onboarding, and lets the user move on with Done. A BooksViewModel built from that url supplies
 * two flows. pagingFlow pages are paired, item by item, with any local non-sample copy found in
 * the database by self link, then handed to the adapter. feedFlow only hides the progress bar.
 * Tapping an item leaves onboarding for OPDSActivity.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.map
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.home.PublicationAdapter2
import com.lanredor.android.ui.list.PageLoadStateAdapter
import com.lanredor.android.ui.list.PagingViewBinderAdapter
import com.lanredor.android.ui.opds.BooksViewModel
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.OpdsPublication
import com.lanredor.android.utils.extensions.android.stringArgument
import com.lanredor.android.utils.extensions.readium.opds1EntryAlternateLink
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import app.databinding.AddPublicationsBinding
import org.readium.r2.shared.publication.Publication

class AddPublicationsFragment : OnboardingStepFragment(R.string.add_books) {

    private var url: String by stringArgument()

    companion object {
        fun newInstance(url: String): AddPublicationsFragment {
            val fragment = AddPublicationsFragment()
            // The url is set before the fragment is attached, and onViewCreated reads it back to
            // build the view model factory.
            fragment.url = url
            return fragment
        }
    }

    private lateinit var contentBinding: AddPublicationsBinding
    private lateinit var booksViewModel: BooksViewModel

    /**
     * Built once in init, so it lives as long as the fragment, not the view; each inflateContent
     * wraps it again in a new load-state footer.
     */
    private val adapter: PagingViewBinderAdapter<OpdsPublication, PublicationAdapter2.PublicationViewHolder>

    private inner class PublicationListCallbacks : PublicationAdapter2.PublicationListener {
        override fun onItemClick(publication: Publication) {
            // As the catalogue's grids: an OPDS 1 entry's alternate link, else the publication's page.
            val alternate = publication.opds1EntryAlternateLink
            if (alternate != null) {
                OPDSActivity.openLink(requireActivity(), alternate)
            } else {
                OPDSActivity.openPublication(requireActivity(), publication)
            }
        }

        override fun onItemLongClick(publication: Publication): Boolean {
            return false
        }

    }

    init {
        adapter = PagingViewBinderAdapter(
            PublicationAdapter2(
                layout = PublicationAdapter2.LayoutType.OPDS,
                listener = PublicationListCallbacks()
            )
        )
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        contentBinding = AddPublicationsBinding.inflate(inflater, container, true)
        contentBinding.let {
            // Three books per row.
            val spanCount = 3
            it.recyclerView.layoutManager = GridLayoutManager(requireActivity(), spanCount)
            it.recyclerView.itemAnimator = DefaultItemAnimator()
            // The footer shows page load state, and its retry reloads the failed page through the
            // inner adapter.
            it.recyclerView.adapter = adapter.withLoadStateFooter(
                footer = PageLoadStateAdapter { adapter.retry() }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val factory = requireActivity().let {
            BooksViewModel.BooksViewModelFactory(
                it,
                url
            )
        }
        // The provider is scoped to this fragment, so a recreated view gets the same
        // BooksViewModel; the factory only builds it the first time.
        booksViewModel = ViewModelProvider(this, factory)[BooksViewModel::class.java]

        // This collects only while the view is at least started; submitData suspends until the
        // next paging generation replaces it.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            booksViewModel.pagingFlow.collect { data ->
                adapter.submitData(data.map {
                    // With a null or empty self link there is no lookup, and the item has no local
                    // copy.
                    val localPublication = if (!it.selfLinkHref.isNullOrEmpty()) {
                        // Local non-sample copy of this publication, if any
                        CantookDatabase.getInstance(requireContext())
                            .publicationDao()
                            .getNonSamplePublications(it.selfLinkHref!!)
                            .firstOrNull()
                    } else null
                    // If the DAO returns several matches, firstOrNull keeps the first; an empty
                    // result gives null.
                    OpdsPublication(it, localPublication)
                })
            }
        }
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            booksViewModel.feedFlow.collect {
                // Every feed emission hides the bar, and nothing here shows it again.
                contentBinding.progressBar.visibility = View.GONE
            }
        }
        setPrimaryAction(R.string.done) {
            // Done always advances, whatever was tapped.
            viewModel.nextStep()
        }
    }

    /**
     * This step holds no state of its own to clear.
     */
    override fun onStepReset() {
    }

}

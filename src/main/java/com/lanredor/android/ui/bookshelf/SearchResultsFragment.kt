/*
 * Shows search results for authors, categories or collections as a Compose list backed by
 * BookshelfViewModel. The search type and query arrive in the arguments bundle built by
 * newInstance. onCreateView reads them, writes the query into the matching view model query and
 * builds the list. While the fragment is at least STARTED, it collects view model events and opens
 * BookListActivity for a chosen group. onDestroyView sets that same query back to an empty string.
 */
package com.lanredor.android.ui.bookshelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.SearchActivity
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SearchResultsFragment : Fragment() {

    val viewModel: BookshelfViewModel by viewModels()
    lateinit var mQueryString: String
    lateinit var searchType: SearchActivity.SearchType

    /**
     * Writes the stored query, or an empty string when reset is true, into the view model query
     * that matches searchType; any other search type leaves all queries untouched.
     */
    private fun updateQuery(reset: Boolean) {
        when (searchType) {
            SearchActivity.SearchType.AUTHORS ->
                viewModel.getAuthorQuery().value = if (reset) "" else mQueryString

            SearchActivity.SearchType.CATEGORIES ->
                viewModel.getCategoryQuery().value = if (reset) "" else mQueryString

            SearchActivity.SearchType.COLLECTIONS ->
                viewModel.getCollectionQuery().value = if (reset) "" else mQueryString

            else -> Unit
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Both arguments are required: a missing query string throws here, and a missing type
        // makes the cast fail, so the fragment must be built through newInstance.
        mQueryString = arguments?.getString(ARG_SEARCH_STRING)!!
        searchType = arguments?.getSerializable(ARG_SEARCH_TYPE) as SearchActivity.SearchType
        updateQuery(false)

        /// **** Events handling
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the lifecycle reaches STARTED and is cancelled when it
            // drops below, so events are not handled while the screen is stopped.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getEvents().onEach { event ->
                    when (event) {
                        is BookshelfViewModel.BookshelfEvent.OpenPublicationGroup -> {
                            // The item and a filter derived from it are both handed to
                            // BookListActivity.start; every other event type is ignored here.
                            val publicationFilter = event.item.toPublicationFilter()

                            BookListActivity.start(
                                requireContext(),
                                event.item,
                                publicationFilter,
                            )
                        }
                        else -> Unit
                    }
                }.launchIn(this)
            }
        }
        /// ** end event handler

        return ComposeView(requireContext()).apply {

            // Ties disposal of the composition to the view lifecycle, so it is released when the
            // view is destroyed even if the fragment itself lives on.
            setViewCompositionStrategy(
                ViewCompositionStrategy
                    .DisposeOnLifecycleDestroyed(viewLifecycleOwner)
            )
            setContent {
                PreviewHost {
                    // Maps the search type to the item type to list; a type outside the three
                    // supported ones gives null, and requireNotNull then throws.
                    PublicationGroupList(viewModel, requireNotNull(when (searchType) {
                        SearchActivity.SearchType.AUTHORS -> BookshelfItemModel.Type.Author
                        SearchActivity.SearchType.CATEGORIES -> BookshelfItemModel.Type.Category
                        SearchActivity.SearchType.COLLECTIONS -> BookshelfItemModel.Type.Collection
                        else -> null
                    }))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the query written in onCreateView to an empty string once the view is gone.
        updateQuery(true)
    }

    fun onSearchReset() = Unit

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided arguments.
         *
         * @return A new instance of fragment SearchResultsFragment.
         */
        fun newInstance(searchType: SearchActivity.SearchType, queryString: String) =
                SearchResultsFragment().apply {
                    // Arguments are restored when the system recreates the fragment, so the query
                    // and type kept here survive recreation, unlike plain fields.
                    arguments = Bundle().apply {
                        putString(ARG_SEARCH_STRING, queryString)
                        putSerializable(ARG_SEARCH_TYPE, searchType)
                    }
                }

        private const val ARG_SEARCH_STRING = "search_string"
        private const val ARG_SEARCH_TYPE = "search_type"
    }

}

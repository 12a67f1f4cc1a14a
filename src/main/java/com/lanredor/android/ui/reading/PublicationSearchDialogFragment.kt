/*
 * Runs full-text search inside the open publication from a bottom sheet. The query field either
 * submits a search through the shared activity-scoped ReaderViewModel or shows past search terms,
 * and the field's text decides whether the paged results list or the history list is visible.
 * Paged results arrive from the view model's flow into a paging adapter, while the sticky title
 * headers read the view model's separate searchLocators snapshot. Picking a result passes its
 * locator back to the view model and closes the sheet; picking a history term runs that term
 * again.
 */
package com.lanredor.android.ui.reading

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.SearchTerm
import com.lanredor.android.ui.common.StickyHeaderDecoration
import com.lanredor.android.ui.list.PageLoadStateAdapter
import com.lanredor.android.ui.list.PagingViewBinderAdapter
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.extensions.android.setOnSearchAction
import com.lanredor.android.widgets.BaseBottomSheetDialog
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.databinding.SearchContentDialogBinding
import com.lanredor.android.widgets.DragHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator
import contract.PresenterContract
import android.content.DialogInterface

class PublicationSearchDialogFragment : BaseBottomSheetDialog<BooksPresenter>(), PresenterContract.BooksView {

    private val viewModel by activityViewModels<ReaderViewModel>()

    private val locatorAdapter = PagingViewBinderAdapter(LocatorAdapter(LocatorClickListener()))
    private val historyAdapter = ViewBinderAdapter(SearchHistoryAdapter(SearchTermClickListener()))

    override fun getLayoutId() = R.layout.search_content_dialog

    override fun initData() {}

    private lateinit var binding: SearchContentDialogBinding

    override fun initView() {
        binding = SearchContentDialogBinding.bind(requireView())
        binding.dragHandle.setContent { DragHandle() }

        // Collected in the fragment's own lifecycleScope, so each new PagingData emission replaces
        // the list's contents.
        viewModel.searchResults.onEach {
            locatorAdapter.submitData(it)
        }.launchIn(lifecycleScope)

        binding.queryInput.setOnSearchAction {
            // Blank or whitespace-only queries are ignored, so the search action does nothing on
            // empty input.
            if (binding.queryInput.text.toString().isNotBlank()) {
                performSearch(binding.queryInput.text.toString())
            }
        }
        binding.queryInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Results and history are never shown together: any non-blank text shows the
                // results list, and clearing the field brings back the history.
                binding.recyclerView.isVisible = !p0.isNullOrBlank()
                binding.recyclerViewHistoryLayout.isVisible = p0.isNullOrBlank()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        })

        binding.queryInputLayout.isEndIconVisible = true
        // The end icon clears the field, cancels the running search and collapses the sheet, then
        // puts focus and the keyboard back on the field.
        binding.queryInputLayout.setEndIconOnClickListener {
            hideSoftKeyboard()
            resetSearchInput()
            lifecycleScope.launch {
                // Waits half a second so focus and the keyboard come back only after the hide and
                // collapse steps have been issued.
                delay(500)
                binding.queryInputLayout.requestFocus()
                showSoftKeyboard()
            }
        }

        with(binding.recyclerView) {
            // The footer shows the paging load state, and its retry callback asks the paging
            // adapter to repeat the failed load.
            adapter = locatorAdapter.withLoadStateFooter(PageLoadStateAdapter { locatorAdapter.retry() })
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()

            val stickyHeaderCallback = object : StickyHeaderDecoration.Callback {
                // A header starts each run of results sharing the same title.
                override fun isHeader(itemPos: Int): Boolean {
                    // Headers are computed from the view model's current locator snapshot, not
                    // from the adapter's items. For titles [A, A, B], positions 0 and 2 are
                    // headers and position 1 is not.
                    val locators = viewModel.searchLocators.value
                    return when {
                        // Position 0 counts as a header even when the snapshot is empty.
                        itemPos == 0 -> true
                        itemPos < 0 || itemPos >= locators.size -> false
                        else -> locators.getOrNull(itemPos)?.title != locators.getOrNull(itemPos - 1)?.title
                    }
                }

                // Returns an empty title when the position falls outside the snapshot.
                override fun getHeaderTitle(itemPos: Int) =
                    viewModel.searchLocators.value.getOrNull(itemPos)?.title ?: ""
            }

            addItemDecoration(StickyHeaderDecoration(context, stickyHeaderCallback))
        }

        with (binding.recyclerViewHistory) {
            adapter = historyAdapter
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
        }

        // Focuses the query field only when there are no earlier results to show.
        if (viewModel.searchLocators.value.isEmpty()) {
            binding.queryInputLayout.requestFocus()
        }

        // History terms are tied to the view lifecycle, so collection stops when the view is
        // destroyed.
        viewModel.getSearchTerms(requireContext())
            .onEach { historyAdapter.submitList(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onResumeAnalytics() {
        trackEvent(1006)
    }

    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        // Dragging the sheet fully hidden closes the dialog instead of leaving an invisible sheet.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        resetSearchInput()
    }

    override fun onStart() {
        super.onStart()
        // When the view model still holds a query, the field is refilled with it and the search is
        // run again each time the dialog starts.
        viewModel.searchQuery?.let {
            binding.queryInput.text?.apply {
                clear()
                append(it)
            }
            performSearch(it)
        }
    }

    override fun onSheetReady() {
        behaviorOrNull?.apply {
            // The collapsed height is six times the query field's height, so a 56 px field gives a
            // 336 px peek.
            peekHeight = binding.queryInputLayout.height * 6
            isHideable = false
            // A stored query opens the sheet expanded so its results are visible at once.
            if (viewModel.searchQuery != null) {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun createPresenter() {
        presenter = BooksPresenter()
    }

    private fun resetSearchInput() {
        // Clearing the text also fires the text watcher, which swaps back to the history list.
        binding.queryInput.setText("")
        viewModel.cancelSearch()
        behaviorOrNull?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun performSearch(query: String) {
        viewModel.search(query)
        hideSoftKeyboard()
        behaviorOrNull?.state = BottomSheetBehavior.STATE_EXPANDED
        binding.queryInputLayout.isEndIconVisible = true
        // Visibility is set here directly so results appear even when the text did not change, for
        // example when the same query is searched again.
        binding.recyclerView.isVisible = true
        binding.recyclerViewHistoryLayout.isVisible = false
    }

    private fun showSoftKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.queryInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideSoftKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.queryInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private inner class LocatorClickListener : LocatorAdapter.OnLocatorClickListener {
        override fun onLocatorClick(locator: Locator) {
            // Hands the chosen locator to the view model before dismissing, because the sheet is
            // gone after dismiss().
            viewModel.selectSearchLocator(locator)
            dismiss()
        }
    }

    private inner class SearchTermClickListener : SearchHistoryAdapter.OnTermClickListener {
        override fun onTermClick(searchTerm: SearchTerm) {
            performSearch(searchTerm.term)
            // Setting the text after the search fires the text watcher with non-blank text, which
            // keeps the results list visible.
            binding.queryInput.setText(searchTerm.term)
        }
    }
}

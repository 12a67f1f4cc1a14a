/*
 * Shows the books that match a query string as a grid, refreshing whenever the presenter's search
 * flow emits. The query comes in through the fragment arguments set by newInstance. While the
 * fragment is started, each emitted list is stored in searchResults and submitted to the shared
 * adapter. The grid's column count is recomputed when preferences or the configuration change.
 * Taps open a book, and long presses open an info sheet whose delete path confirms, calls the
 * presenter and posts a BookDeletedEvent on success.
 */
package com.lanredor.android.ui.bookshelf

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.BookCallbacks.BooksSearchCallback
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.event.BookDeletedEvent
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.presenter.impl.BookPresenterImpl
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.home.PublicationAdapter
import com.lanredor.android.ui.home.PublicationAdapter.PublicationClickListener
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.DisplayUtils
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import listener.PublicationActionListener
import org.greenrobot.eventbus.EventBus

class BooksSearchFragment :
    BaseFragment<BookPresenterImpl>(),
    BooksSearchCallback,
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built once per fragment instance with the LIST style and a BooksListener for click handling;
     * updateLayoutManager reattaches this same instance each time it runs, so submitted items
     * survive layout changes.
     */
    private val adapter =
        ViewBinderAdapter<MPublicationWithAuthors, PublicationAdapter.PublicationViewHolder>(
            PublicationAdapter(PublicationAdapter.LayoutStyle.LIST, BooksListener())
        )

    companion object {
        private const val ARG_SEARCH_STRING = "search_string"

        // Stores the query under ARG_SEARCH_STRING. initData reads it back with a non-null
        // assertion, so creating the fragment any other way makes initData throw.
        fun newInstance(queryString: String): BooksSearchFragment {
            val fragment = BooksSearchFragment()
            val args = Bundle()
            args.putString(ARG_SEARCH_STRING, queryString)
            fragment.arguments = args
            return fragment
        }
    }

    private fun deleteBook(publication: MPublication) {
        // Returns without deleting when the fragment has no activity. The coroutine runs on the
        // fragment's lifecycleScope rather than the view's.
        val context = activity ?: return
        lifecycleScope.launch {
            try {
                presenter.deleteBook(context, publication)
                ToastHelper.showShortMessage(context, getString(R.string.delete_successfully))
                // Posted only when deleteBook returns without throwing, so listeners see only
                // completed deletions.
                EventBus.getDefault().post(BookDeletedEvent(true))
            } catch (exception: Exception) {
                // On failure only a long toast is shown and no BookDeletedEvent is posted.
                exception.printStackTrace()
                ToastHelper.showLongMessage(context, getString(R.string.delete_failed))
            }
        }
    }

    override fun initData() {
        searchString = arguments?.getString(ARG_SEARCH_STRING)!!
        attachPresenter(BookPresenterImpl())
    }

    override fun setupViews() {
        val context = requireActivity()
        val isCoverLayout =
            PreferenceStore.getInstance(context).getBoolean("book_shelf_use_cover_view", true)
        updateLayoutManager(isCoverLayout)
        // Registers on the default shared preferences. onConfigurationChanged calls setupViews
        // again, which repeats this registration.
        PreferenceManager.getDefaultSharedPreferences(activity)
            .registerOnSharedPreferenceChangeListener(this)
    }

    fun updateLayoutManager(useCoverView: Boolean) {
        // Uses 6 columns on a tablet or in landscape and 3 otherwise. For example, a phone in
        // portrait gets 3 and the same phone rotated gets 6.
        val columnCount =
            if (DisplayUtils.getInstance(requireActivity()).isTablet() ||
                DisplayUtils.getInstance(
                    requireActivity()
                ).isLandscape
            ) {
                6
            } else {
                3
            }
        // The cast assumes the view exists. If view is null, casting null to a non-null
        // RecyclerView throws.
        val recyclerView = view?.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), columnCount)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.adapter = adapter
    }


    var searchString: String = ""
    private var searchResults: List<MPublicationWithAuthors> = emptyList()


    fun updateAdapterItems() {
        adapter.submitList(searchResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupViews()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // The isAdded check keeps requireActivity from throwing after detach. The equals call also
        // accepts a null key, which simply fails the match.
        if (isAdded && key.equals("book_shelf_use_cover_view")) {
            updateLayoutManager(
                PreferenceStore.getInstance(requireActivity())
                    .getBoolean("book_shelf_use_cover_view", true)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collection restarts each time the fragment reaches STARTED and is cancelled when it
        // drops below that. Because launchIn(this) uses the repeat block's scope, stopping the
        // fragment also stops the flow collection.
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // When there is no context, this round is skipped until the next start.
                val context = context ?: return@repeatOnLifecycle
                presenter.searchBooks(context, searchString)
                    .onEach { searchResults ->
                        this@BooksSearchFragment.searchResults = searchResults
                        updateAdapterItems()
                    }
                    .launchIn(this)
            }
        }

    }


    override fun onEmptyCallback() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_book
    }

    inner class BooksListener : PublicationClickListener, PublicationActionListener {

        override fun onPublicationClick(publication: MPublication) {
            BookOpenUtilities.getInstance(requireActivity())
                .openBook(requireActivity(), publication)
        }

        fun showBookInfo(publication: MPublication) {
            // Passes this listener into the sheet; its showDeleteDialog is the entry point for
            // deleting from here.
            val dialog = BookInfoBottomSheetDialogFragment.newInstanceForLocal(
                publication,
                this
            )
            dialog.show(requireActivity().supportFragmentManager, "Dialog")
        }

        override fun onPublicationLongClick(publication: MPublication): Boolean {
            showBookInfo(publication)
            // Returns false after showing the sheet.
            return false
        }


        override fun showDeleteDialog(mPublication: MPublication) {
            MaterialDialog(requireActivity())
                .title(R.string.delete_book)
                .positiveButton(R.string.ok) {
                    // Deletion runs only after the user confirms, and success or failure is
                    // reported by deleteBook's toasts.
                    deleteBook(mPublication)
                }
                .negativeButton(R.string.cancel) { dialog ->
                    dialog.dismiss()
                }
                .show()
        }

    }
}

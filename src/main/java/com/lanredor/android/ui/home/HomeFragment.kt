/*
 * Builds the home screen as one mixed list: a media-session row, three local publication sections,
 * one block per OPDS bookshelf, and then the bookshelf items from the view model. Data comes from
 * HomeViewModel as a UiState flow, LiveData and flows turned into LiveData, and each source writes
 * its own field and then calls refreshAdapter. refreshAdapter rebuilds the whole list from those
 * fields and submits it. Pull-to-refresh and BookshelfRefreshEvent both go through reloadShelf,
 * which clears shelfItems and asks the view model to reload. Register with EventBus in
 * onCreateView and unregister in onDestroy.
 */
package com.lanredor.android.ui.home

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.lanredor.android.R
import com.lanredor.android.bean.OPDSBookshelfModel
import com.lanredor.android.bean.event.BookDeleteEvent
import com.lanredor.android.bean.event.BookDeletedEvent
import com.lanredor.android.bean.event.BookshelfRefreshEvent
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.list.MultiTypeListAdapter
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.setting.UserProfileActivity
import com.lanredor.android.ui.watchloan.WatchLoanWorker
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.PublicationInteractionController
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.readium.opds1EntryAlternateLink
import com.lanredor.android.utils.media.AudiobookService
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.MediaSessionNavigator
import org.readium.r2.shared.publication.Publication
import java.util.Date
import app.databinding.HomeBinding
import listener.PublicationActionListener

/**
 * 首页
 *
 */
class HomeFragment : Fragment(), PublicationActionListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in onCreateView; refreshAdapter reads it, so any call to refreshAdapter before the
     * view is inflated throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: HomeBinding
    private val viewModel by viewModels<HomeViewModel>()

    /**
     * Bookshelf items from getBookShelves, always placed after the OPDS shelf blocks in the
     * submitted list.
     */
    private var allBooks: List<BlockItem> = ArrayList()

    companion object {
        fun newInstance() = HomeFragment()
    }
    private var mediaSessionNavigator: MediaSessionNavigator? = null
    /**
     * Each section field is null when its query returned an empty list, so listOfNotNull in
     * refreshAdapter leaves the section out instead of showing an empty block.
     */
    private var expiringSoonCollection: LocalPublicationCollection? = null
    private var recentlyReadCollection: LocalPublicationCollection? = null
    private var recentlyAddedCollection: LocalPublicationCollection? = null

    /**
     * One BlockItem per OPDS bookshelf, matched by opdsBookshelfModel.id; emptied by reloadShelf
     * and by LoadingState.
     */
    private val shelfItems: MutableList<BlockItem> = ArrayList()

    /**
     * Lazy, so the media service is connected on first use in onCreateView.
     */
    private val mediaConnection by lazy { MediaService.connect(AudiobookService::class.java) }

    /**
     * Every item class that refreshAdapter can put in the list needs a binder here. One listener
     * instance serves both callback roles of each adapter.
     */
    private val adapter: MultiTypeListAdapter = MultiTypeListAdapter.Factory.create {
        addViewBinderFor(MediaSessionNavigator::class.java, MediaNavigatorViewBinder())
        val sectionClickListener = BookActionListener()
        addViewBinderFor(LocalPublicationCollection::class.java, HomeBlockAdapter(sectionClickListener, sectionClickListener))
        val publicationListener = OpdsPublicationListener()
        addViewBinderFor(BlockItem::class.java, BlockAdapter(publicationListener, publicationListener))
    }

    /**
     * If the fragment has no activity when the coroutine runs, it returns without a toast. On
     * success it posts BookDeletedEvent(true) for other subscribers. Any exception from
     * deleteBookFile shows the failure toast and posts no event.
     */
    private fun deleteBook(publication: MPublication) {
        lifecycleScope.launch {
            val activity = activity ?: return@launch
            try {
                viewModel.deleteBookFile(activity, publication)
                ToastHelper.showShortMessage(
                    activity,
                    activity.getString(R.string.delete_successfully)
                )
                EventBus.getDefault().post(BookDeletedEvent(true))
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showLongMessage(activity, activity.getString(R.string.delete_failed))
            }
        }
    }

    /**
     * Clearing first makes shelves from the new load append in arrival order instead of updating
     * stale entries. Results come back as UiState values handled in onCreateView.
     * viewLifecycleOwner throws without a view, which is why onBookshelfRefresh checks view first.
     */
    private fun reloadShelf() {
        shelfItems.clear()
        viewModel.loadBrandingCarousels()
        viewModel.loadOpdsBookshelves(viewLifecycleOwner)
    }

    /**
     * Does nothing when retryLink is null. Sign-in passes allowUserInteraction = true and plain
     * retry keeps false. The outcome arrives through the UiState flow, not as a return value.
     */
    fun onBookShelfRetry(opdsBookshelfModel: OPDSBookshelfModel, allowUserInteraction: Boolean = false) {
        opdsBookshelfModel.retryLink?.let { link ->
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.loadOpdsBookshelf(
                    link = link, title = opdsBookshelfModel.title, allowUserInteraction = allowUserInteraction
                )
            }
        }
    }

    /**
     * For example, an empty query result sets the field to null, and the next refresh drops the
     * section.
     */
    private fun setExpiringSoon(list: List<MPublicationWithAuthors>) {
        expiringSoonCollection = list.takeIf { it.isNotEmpty() }?.let {
            LocalPublicationCollection(LocalPublicationCollection.SectionType.EXPIRING_SOON, it)
        }
        refreshAdapter()
    }

    private fun setRecentlyAdded(list: List<MPublicationWithAuthors>) {
        recentlyAddedCollection = list.takeIf { it.isNotEmpty() }?.let {
            LocalPublicationCollection(LocalPublicationCollection.SectionType.RECENTLY_ADDED, it)
        }
        refreshAdapter()
    }

    private fun setRecentlyRead(list: List<MPublicationWithAuthors>) {
        recentlyReadCollection = list.takeIf { it.isNotEmpty() }?.let {
            LocalPublicationCollection(LocalPublicationCollection.SectionType.RECENTLY_READ, it)
        }
        refreshAdapter()
    }

    /**
     * The order is fixed: navigator, expiring soon, recently read, recently added, OPDS shelves,
     * then allBooks. Every call also stops the refresh spinner, so any source update ends a
     * pull-to-refresh indicator even while other shelves are still loading.
     */
    private fun refreshAdapter() {
        val items = listOfNotNull(
            mediaSessionNavigator,
            expiringSoonCollection,
            recentlyReadCollection,
            recentlyAddedCollection
        ) + shelfItems + allBooks
        adapter.submitList(items)
        binding.swiperefresh.isRefreshing = false
    }

    /**
     * For example, START for shelf id 7 appends a block. A later SUCCESS for id 7 replaces it at
     * the same index, so the block keeps its position. Only the first entry with a matching id is
     * updated.
     */
    private fun addOrUpdateShelf(model: OPDSBookshelfModel, status: BlockItem.BlockStatus) {
        val index = shelfItems.indexOfFirst { it.opdsBookshelfModel.id == model.id }
        if (index < 0) {
            shelfItems.add(BlockItem(status, model))
        } else {
            shelfItems[index] = shelfItems[index].copy(status = status, opdsBookshelfModel = model)
        }
        refreshAdapter()
    }

    override fun showDeleteDialog(publication: MPublication) {
        val activity = requireActivity()
        MaterialDialog(activity)
            .message(R.string.delete_book)
            .positiveButton(R.string.ok) { deleteBook(publication) }
            .negativeButton(R.string.cancel) { dialog -> dialog.dismiss() }
            .show()
    }

    /**
     * MAIN thread mode keeps deleteBook's coroutine launch and toasts on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookDelete(event: BookDeleteEvent) {
        deleteBook(event.pub)
    }

    /**
     * Events can arrive while the view is gone, because unregistering happens in onDestroy. The
     * refreshAdapter call shows the emptied shelf list at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookshelfRefresh(event: BookshelfRefreshEvent) {
        if (view == null) return
        reloadShelf()
        refreshAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HomeBinding.inflate(inflater, container, false)

        // Runs each time the view is created.
        WatchLoanWorker.schedule(requireContext().applicationContext)

        val state = viewModel.getState()
        // launchWhenStarted pauses the collection while the view lifecycle is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            state.collect { uiState ->
                when (uiState) {
                    HomeViewModel.UiState.IdleState -> {}
                    is HomeViewModel.UiState.LoadingState -> {
                        shelfItems.clear()
                        refreshAdapter()
                    }
                    is HomeViewModel.UiState.OnGetBookShelfBookStart -> lifecycleScope.launch {
                        addOrUpdateShelf(uiState.opdsBookshelfModel, BlockItem.BlockStatus.START)
                    }
                    is HomeViewModel.UiState.OnGetBookShelfForEmpty -> lifecycleScope.launch {
                        addOrUpdateShelf(uiState.opdsBookshelfModel, BlockItem.BlockStatus.EMPTY)
                    }
                    is HomeViewModel.UiState.OnGetBookShelfForSignIn -> lifecycleScope.launch {
                        addOrUpdateShelf(uiState.opdsBookshelfModel, BlockItem.BlockStatus.SIGN_IN)
                    }
                    is HomeViewModel.UiState.OnGetBookShelfBookSuccessed -> lifecycleScope.launch {
                        // A successful load with no publications is shown as EMPTY, the same as
                        // OnGetBookShelfForEmpty.
                        addOrUpdateShelf(uiState.opdsBookshelfModel, if (uiState.opdsBookshelfModel.publications.isEmpty()) BlockItem.BlockStatus.EMPTY else BlockItem.BlockStatus.SUCCESS)
                    }
                    is HomeViewModel.UiState.OnGetBookShelfBookFailed -> lifecycleScope.launch {
                        addOrUpdateShelf(uiState.opdsBookshelfModel, BlockItem.BlockStatus.FAILURE)
                    }
                }
            }
        }

        viewModel.getBookShelves().observe(viewLifecycleOwner) { books ->
            allBooks = books
            refreshAdapter()
        }

        // Publications expiring within the next seven days
        val endTime = System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS
        // The observers below are tied to viewLifecycleOwner, so they stop with the view even
        // though this scope is the fragment's.
        lifecycleScope.launch {
            viewModel.getExpiringSoonPublications(Date(endTime)).asLiveData()
                .observe(viewLifecycleOwner) { publications ->
                    setExpiringSoon(publications)
                }

            viewModel.getRecentlyReadPublications().asLiveData()
                .observe(viewLifecycleOwner) { publications ->
                    setRecentlyRead(publications)
                }

            viewModel.getRecentlyAddedPublications().asLiveData()
                .observe(viewLifecycleOwner) { publications ->
                    setRecentlyAdded(publications)
                }

            // Runs after the three observers are attached, in the same coroutine.
            viewModel.importBooksFromAssets(this@HomeFragment)
        }

        // The first shelf load takes the same path as pull-to-refresh.
        onRefresh()

        binding.baseAppBar.toolbar.setTitle(getString(R.string.homepage))

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // No item animator, so resubmitting the whole list does not animate changed rows.
            itemAnimator = null
            adapter = this@HomeFragment.adapter
        }

        // A null navigator removes the media row on the next refresh.
        mediaConnection.currentNavigator.asLiveData().observe(viewLifecycleOwner) {
            mediaSessionNavigator = it
            refreshAdapter()
        }

        binding.swiperefresh.setOnRefreshListener(this)
        // AppBarLayout reports 0 when fully expanded and negative values when collapsing, so
        // swipe-to-refresh works only with the bar fully open. The scroll listener below writes
        // the same flag, and whichever fires last wins.
        binding.baseAppBar.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            binding.swiperefresh.isEnabled = verticalOffset >= 0
        })
        binding.recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // For example, if the first visible child's top is at -40 after scrolling, refresh
                // is disabled. An empty list counts as top 0, so refresh is enabled.
                val top =
                    if (recyclerView.childCount == 0) 0
                    else recyclerView.getChildAt(0).top
                binding.swiperefresh.isEnabled = top >= 0
            }
        })

        // The check stops a second registration when the view is recreated for the same fragment
        // instance; EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onRefresh() {
        reloadShelf()
    }

    /**
     * Handles clicks on the local sections and on their publications.
     */
    private inner class BookActionListener :
        HomeBlockAdapter.SectionClickListener,
        PublicationAdapter.PublicationClickListener {
        override fun onPublicationClick(publication: MPublication) {
            val activity = getActivity() ?: return
            BookOpenUtilities.getInstance(activity).openBook(activity, publication)
        }

        /**
         * Each of the three section types opens its matching full list screen.
         */
        override fun onSectionClick(collection: LocalPublicationCollection) {
            val context = context ?: return
            when (collection.type) {
                LocalPublicationCollection.SectionType.EXPIRING_SOON -> {
                    BookListActivity.startExpiringSoon(context)
                }
                LocalPublicationCollection.SectionType.RECENTLY_ADDED -> {
                    BookListActivity.startRecentlyAdded(context)
                }
                LocalPublicationCollection.SectionType.RECENTLY_READ -> {
                    BookListActivity.startRecentlyRead(context)
                }
            }
        }

        /**
         * Returns false when detached, so the long press is not consumed.
         */
        override fun onPublicationLongClick(publication: MPublication): Boolean {
            val activity = getActivity() ?: return false
            // This fragment is passed as the PublicationActionListener, so a delete from the sheet
            // comes back to showDeleteDialog.
            BookInfoBottomSheetDialogFragment.newInstanceForLocal(publication, this@HomeFragment)
                .show(activity.supportFragmentManager, "Dialog")
            return true
        }
    }

    private inner class OpdsPublicationListener : BlockAdapter.BlockListener,
        PublicationAdapter2.PublicationListener {
        /**
         * A shelf with an authentication document that has a profile link opens the user profile.
         * Otherwise moreLink opens in OPDSActivity, and nothing happens if moreLink is null.
         */
        override fun onMoreClick(opdsBookshelfModel: OPDSBookshelfModel) {
            val context = context ?: return
            val authenticationDocument = opdsBookshelfModel.authenticationDocument
            if (authenticationDocument != null && authenticationDocument.profileLink != null) {
                UserProfileActivity.start(
                    context,
                    opdsBookshelfModel.authenticationDocument,
                    opdsBookshelfModel.title
                )
            } else {
                opdsBookshelfModel.moreLink?.let { OPDSActivity.openLink(context, it) }
            }
        }

        /**
         * Returns false when detached, so the long press is not consumed. The bottom sheet is
         * shown from the view lifecycle scope.
         */
        override fun onItemLongClick(publication: Publication): Boolean {
            getActivity() ?: return false
            viewLifecycleOwner.lifecycleScope.launch {
                activityHelper.showBookInfoBottomSheet(publication)
            }
            return true
        }

        /**
         * Opens the OPDS 1 alternate link when there is one; otherwise the Publication itself is
         * passed to OPDSActivity.
         */
        override fun onItemClick(publication: Publication) {
            val context = context ?: return
            val opdsLink = publication.opds1EntryAlternateLink
            publication.linkWithRel("self")
            if (opdsLink != null) {
                OPDSActivity.openLink(context, opdsLink)
            } else {
                OPDSActivity.openPublication(context, publication)
            }
        }

        override fun onSignInClick(opdsBookshelfModel: OPDSBookshelfModel) {
            onBookShelfRetry(opdsBookshelfModel, allowUserInteraction = true)
        }

        override fun onRetryClick(opdsBookshelfModel: OPDSBookshelfModel) {
            onBookShelfRetry(opdsBookshelfModel)
        }
    }

    /**
     * Lazy, so requireActivity is called only on first use, which follows the activity null check
     * in onItemLongClick.
     */
    private val activityHelper by lazy { PublicationInteractionController(requireActivity()) }
}

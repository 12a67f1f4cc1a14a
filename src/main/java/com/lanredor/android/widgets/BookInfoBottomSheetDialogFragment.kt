/*
 * Shows one book's details and actions in a bottom sheet, either a local MPublication or a remote
 * Readium Publication from an OPDS feed. The companion factories store the input and listeners in
 * static fields, and each new instance reads the input while it is being constructed. initData
 * finds the views, binds the local or server branch, starts the view model's initial state load
 * and registers on EventBus; onDestroyView unregisters. Local actions mostly post events, open
 * other screens or call the static listener, then dismiss. The server branch redraws status,
 * progress and up to two action buttons from the view model's UI state flow.
 */
package com.lanredor.android.widgets

import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.bumptech.glide.Glide
import com.lanredor.android.R
import com.lanredor.android.bean.DownloadModel
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.event.BookRenewEvent
import com.lanredor.android.bean.event.BookReturnEvent
import com.lanredor.android.bean.event.ImportBookFinishedEvent
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.PublicationVersion
import com.lanredor.android.ui.annotations.AnnotationListActivity
import com.lanredor.android.ui.common.ProgressBottomSheet
import com.lanredor.android.ui.opds.OPDSAction
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.PublicationVersionSwapper
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.android.isStarted
import com.lanredor.android.utils.extensions.readium.mainContributors
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import listener.PublicationActionListener
import contract.PresenterContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.readium.r2.shared.publication.Publication

class BookInfoBottomSheetDialogFragment :
    BaseBottomSheetDialog<BooksPresenter>(),
    PresenterContract.BooksView, CoroutineScope {

    /**
     * Coroutines launched through this scope run on the main thread. The context holds no Job, so
     * nothing here cancels them when the fragment goes away.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Lazy because requireContext only works once the fragment is attached, so the config is read
     * on first use rather than at construction.
     */
    private val brandingConfig: BrandingConfig by lazy {
        BrandingConfig.get(requireContext())
    }

    /**
     * Read when the instance is constructed, so a factory call must set sourceArgs before the
     * fragment is created. If sourceArgs is null, the !! throws a NullPointerException.
     */
    private val source: BookInfoBottomSheetViewModel.Input =
        sourceArgs!!
    /**
     * The factory passes the source input, so the view model starts from the same local or OPDS
     * book this sheet displays.
     */
    private val viewModel: BookInfoBottomSheetViewModel by viewModels {
        BookInfoBottomSheetViewModel.viewModelFactory(
            requireActivity().application,
            source
        )
    }

    private lateinit var coverView: ImageView
    private lateinit var titleView: TextView
    private lateinit var authorView: TextView
    private lateinit var progressionView: TextView

    private lateinit var editSubjectsButton: View
    private lateinit var editCollectionsButton: View
    private lateinit var swapVersionButton: View
    private lateinit var swapVersionButtonTitle: TextView
    private lateinit var swapVersionButtonIcon: ImageView
    private lateinit var deleteButton: View

    private lateinit var primaryButton: TextView
    private lateinit var secondaryButton: TextView
    private lateinit var remoteLayout: LinearLayout

    private lateinit var localActionLayout: LinearLayout
    private lateinit var returnActionLayout: LinearLayout
    private lateinit var extendActionLayout: LinearLayout

    private lateinit var opdsStatusLayout: LinearLayout
    private lateinit var visibilityLayout: LinearLayout

    private lateinit var annotationsLayout: LinearLayout

    private lateinit var statusView: TextView
    private lateinit var actionButton: TextView
    private lateinit var tvvisibility: TextView
    private lateinit var ivvisibility: ImageView


    /**
     * Must run after the fragment's view exists. With a null view each cast of null throws, and a
     * missing id or a wrong widget type fails the same way.
     */
    private fun initViews() {
        coverView = view?.findViewById<View>(R.id.iv_cover) as ImageView
        titleView = view?.findViewById<View>(R.id.tv_title) as TextView
        authorView = view?.findViewById<View>(R.id.tv_author) as TextView
        progressionView = view?.findViewById<View>(R.id.tv_progression) as TextView

        editSubjectsButton = view?.findViewById<View>(R.id.btn_edit_categories) as View
        editCollectionsButton = view?.findViewById<View>(R.id.btn_edit_collections) as View
        swapVersionButton = view?.findViewById<View>(R.id.btn_swapVersion) as View
        swapVersionButtonTitle = view?.findViewById<View>(R.id.btn_swapVersionTitle) as TextView
        swapVersionButtonIcon = view?.findViewById<View>(R.id.btn_swapVersionIcon) as ImageView
        deleteButton = view?.findViewById<View>(R.id.btn_delete) as View

        primaryButton = view?.findViewById<View>(R.id.btn_primary) as TextView
        secondaryButton = view?.findViewById<View>(R.id.btn_secondary) as TextView
        remoteLayout = view?.findViewById<View>(R.id.ll_remote) as LinearLayout
        localActionLayout = view?.findViewById<View>(R.id.ll_action_local) as LinearLayout
        returnActionLayout = view?.findViewById<View>(R.id.ll_return) as LinearLayout
        extendActionLayout = view?.findViewById<View>(R.id.ll_extend) as LinearLayout
        opdsStatusLayout = view?.findViewById<View>(R.id.ll_status_opds) as LinearLayout
        visibilityLayout = view?.findViewById<View>(R.id.ll_visibility) as LinearLayout
        annotationsLayout = view?.findViewById<View>(R.id.ll_annotations) as LinearLayout
        statusView = view?.findViewById<View>(R.id.tv_status) as TextView
        actionButton = view?.findViewById<View>(R.id.btn_action) as TextView
        tvvisibility = view?.findViewById<View>(R.id.tv_visibility) as TextView
        ivvisibility = view?.findViewById<View>(R.id.iv_visibility) as ImageView
    }

    /* Local Book common section */

    private fun bindLocalBook(publication: MPublication) {
        Glide.with(requireActivity())
            .load(publication.cover)
            .into(coverView)
        titleView.text = publication.title
        // Return and renew are offered only when branding enables them and the publication has an
        // expiry date. Without an expiry, for example a book with no loan, both stay hidden.
        if (brandingConfig.features.drm.lcp.`return`) {
            returnActionLayout.setVisibility(if (publication.expires == null) View.GONE else View.VISIBLE)
        } else {
            returnActionLayout.setVisibility(View.GONE)
        }
        if (brandingConfig.features.drm.lcp.renew) {
            extendActionLayout.setVisibility(if (publication.expires == null) View.GONE else View.VISIBLE)
        } else {
            extendActionLayout.setVisibility(View.GONE)
        }

        // Download is checked first, so a publication flagged both downloadable and offloadable
        // gets the Download label and icon.
        if (publication.isDownloadable) {
            swapVersionButtonTitle.text = getString(R.string.download)
            swapVersionButtonIcon.setImageResource(R.drawable.ic_download)
            swapVersionButton.isVisible = true
        } else if (publication.isOffloadable) {
            swapVersionButtonTitle.text = getString(R.string.offload)
            swapVersionButtonIcon.setImageResource(R.drawable.ic_offload)
            swapVersionButton.isVisible = true
        } else {
            swapVersionButton.isVisible = false
        }

        opdsStatusLayout.setVisibility(View.GONE)
        // Observes contributor rows for this publication for the view's lifetime. The author line
        // is rewritten whenever the stored contributors change, rather than only once.
        CantookDatabase.getInstance(requireActivity())
            .publicationContributorDao()
            .observeContributorsForPublication(publication.id)
            .asLiveData()
            .observe(viewLifecycleOwner) { authors ->
                setAuthors(authors)
            }

        progressionView.text = publication.progressionString
        deleteButton.setOnClickListener { deleteBook(publication) }
        editSubjectsButton.setOnClickListener { editSubjects(publication) }
        editCollectionsButton.setOnClickListener { editCollections(publication) }

        primaryButton.isVisible = true
        // The label comes from the publication itself, using the button's context for string
        // resources.
        primaryButton.text = publication.openTitle(primaryButton.context)
        primaryButton.setOnClickListener { openPublication(publication) }

        swapVersionButton.setOnClickListener { swapPublicationVersion(publication) }
        returnActionLayout.setOnClickListener { returnBook(publication) }
        extendActionLayout.setOnClickListener { renewBook(publication) }

        visibilityLayout.isVisible = true
        // Sets the read/unread label from the current finished flag; toggleFinished keeps it in
        // step afterwards.
        updateVisibility(publication.finished)
        visibilityLayout.setOnClickListener { toggleFinished(publication) }
        annotationsLayout.setOnClickListener { openAnnotations(publication) }
    }

    private fun openPublication(publication: MPublication) {
        // Dismisses before the activity check, so the sheet closes even when no activity is
        // attached and nothing is opened.
        dismiss()

        val activity = this.activity ?: return
        BookOpenUtilities.getInstance(activity).openBook(activity, publication)
    }

    private fun swapPublicationVersion(publication: MPublication) {
        // The activity is captured before dismissing, and the work runs in the activity's
        // lifecycleScope. The swap can therefore outlive this dismissed fragment.
        val activity = this.activity ?: return
        dismiss()

        activity.lifecycleScope.launch {
            val swapper = PublicationVersionSwapper(activity, publication)
            // Offloading switches the book to its MANIFEST version and confirms with a long toast.
            if (publication.isOffloadable) {
                swapper.swap(PublicationVersion.MANIFEST)
                Toast.makeText(activity, R.string.offloaded_successfully, Toast.LENGTH_LONG).show()
            } else if (publication.isDownloadable) {
                // The progress sheet cannot be dismissed by touch. Its onCancel callback dismisses
                // the sheet and cancels the launched coroutine, because `this` here is the
                // launch's scope, which stops the download swap.
                val waitToDownload = ProgressBottomSheet.newSheet(
                    identifier = "swap-publication-version",
                    message = activity.getString(R.string.progress_wait_while_downloading_book),
                    onCancel = { sheet -> sheet.dismiss(); this.cancel() }
                )
                waitToDownload.isCancelable = false
                waitToDownload.showIn(activity)

                // Downloads the PACKAGE version, suspending until done and pushing each progress
                // value into the sheet as it arrives.
                swapper.swap(PublicationVersion.PACKAGE) { progress ->
                    waitToDownload.progress = progress
                }

                // Suspends until the activity is at least STARTED, so the progress sheet is
                // dismissed only while the activity is visible.
                activity.whenStarted {
                    waitToDownload.dismiss()
                }
            }
        }
    }

    private fun deleteBook(publication: MPublication) {
        // Delegates to the static listener set by newInstanceForLocal. If it is null, no dialog
        // appears, but the sheet still dismisses.
        viewClickListener?.showDeleteDialog(publication)
        dismiss()
    }

    private fun editSubjects(publication: MPublication) {
        // Opens the shared categories/collections sheet in subject mode on the activity's fragment
        // manager, then closes this sheet.
        CategoriesAndCollectionsBottomSheetDialogFragment
            .newInstance(CategoriesAndCollectionsBottomSheetDialogFragment.TYPE_SUBJECT, publication)
            .show(requireActivity().supportFragmentManager, "Dialog")
        dismiss()
    }

    private fun editCollections(publication: MPublication) {
        CategoriesAndCollectionsBottomSheetDialogFragment
            .newInstance(CategoriesAndCollectionsBottomSheetDialogFragment.TYPE_COLLECTION, publication)
            .show(requireActivity().supportFragmentManager, "Dialog")
        dismiss()
    }

    private fun returnBook(publication: MPublication) {
        // Posts to the default EventBus; whatever subscribes to BookReturnEvent performs the
        // return.
        EventBus.getDefault().post(BookReturnEvent(publication))
        dismiss()
    }

    private fun renewBook(publication: MPublication) {
        // Same pattern as returnBook, with a BookRenewEvent.
        EventBus.getDefault().post(BookRenewEvent(publication))
        dismiss()
    }

    private fun toggleFinished(publication: MPublication) {
        // Mutates the passed publication in place before saving. Finishing forces progression to
        // 1.0 and unfinishing to 0.0, so a book at 0.4 marked read and then unread comes back at
        // 0.0, not 0.4.
        publication.finished = !publication.finished
        publication.progression = (if (publication.finished) 1.0 else 0.0)
        // The label updates only after savePublication returns. If the lifecycle ends first, the
        // coroutine is cancelled and the label is left as it was.
        lifecycle.coroutineScope.launch {
            viewModel.savePublication(requireActivity(), publication)
            updateVisibility(publication.finished)
        }
    }

    private fun openAnnotations(publication: MPublication) {
        startActivity(AnnotationListActivity.createIntent(requireActivity(), publication))
        dismiss()
    }

    /**
     * Joins contributor names with ", ", for example ["A", "B"] gives "A, B". An empty list makes
     * the range 0..-1 empty, so the author text becomes blank.
     */
    private fun setAuthors(authors: List<MContributor>) {
        val stringBuilder = StringBuilder()
        for (i in 0..authors.size - 1) {
            if (i > 0) {
                stringBuilder.append(", ")
            }
            stringBuilder.append(authors[i].name)
        }
        authorView.text = stringBuilder.toString()
    }


    /* LifeCycle */

    override fun createPresenter() {
        // The base class calls this to supply the presenter; it only creates a new BooksPresenter.
        this.presenter = BooksPresenter()
    }

    override fun initData() {
        // Views must be looked up first, because both bind paths and the flow collectors write to
        // the lateinit fields.
        initViews()

        // Display source
        when(source) {
            is BookInfoBottomSheetViewModel.Input.PublicationInput -> {
                bindLocalBook(source.publication)
            }
            is BookInfoBottomSheetViewModel.Input.OpdsInput -> {
                bindServerBook(source.publication)
            }
        }

        // Start checking state
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadInitialState(this@BookInfoBottomSheetDialogFragment)
        }

        // Event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /* OPDS part */

    fun bindServerBook(publication: Publication) {
        Glide.with(requireActivity())
            .asBitmap()
            .load(OPDSUtilities.getInstance(requireActivity()).getCoverUrl(publication))
            .centerCrop()
            .into(coverView)

        titleView.text = publication.metadata.title
        authorView.text = OPDSUtilities.getInstance(requireActivity())
            .joinContributorNames(publication.metadata.mainContributors)
        // Remote books have no reading progress, so the progression line is hidden along with the
        // local-only actions.
        progressionView.visibility = View.GONE

        localActionLayout.setVisibility(View.GONE)
        // Lets links inside the tips text respond to taps.
        requireView().findViewById<TextView>(R.id.acs_tips_btn).setMovementMethod(LinkMovementMethod.getInstance())

        val uiStateFlow = viewModel.getUiState()
        // Collection pauses while the view lifecycle is below STARTED and resumes with later
        // emissions.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            uiStateFlow.collect { uiState ->
                val activity = this@BookInfoBottomSheetDialogFragment.activity ?: return@collect

                // Every emission first hides all status widgets and the remote layout, then shows
                // only those the current state needs, so nothing from an earlier state remains
                // visible.
                view!!.findViewById<View>(R.id.ll_remote).setVisibility(View.GONE)
                view!!.findViewById<View>(R.id.acs_tips_btn).setVisibility(View.GONE)
                opdsStatusLayout.setVisibility(View.GONE)
                view!!.findViewById<View>(R.id.spinner).setVisibility(View.GONE)
                view!!.findViewById<View>(R.id.progressBar).setVisibility(View.GONE)
                statusView.setVisibility(View.GONE)

                when (uiState) {
                    is BookInfoBottomSheetViewModel.UiState.Loading -> {
                        opdsStatusLayout.setVisibility(View.VISIBLE)
                        val progress = uiState.progress
                        if (progress != null) {
                            view!!.findViewById<View>(R.id.progressBar).setVisibility(View.VISIBLE)
                            // The fraction is scaled to a percent, rounded and clamped. For
                            // example 0.456 becomes 45.6 and then 46, and an overshoot of 1.2
                            // becomes 120 and then 100. Without a fraction, an indeterminate
                            // spinner shows instead.
                            view!!.findViewById<ProgressBar>(R.id.progressBar).progress = progress.times(100).roundToInt().coerceIn(0, 100)
                        } else {
                            view!!.findViewById<View>(R.id.spinner).setVisibility(View.VISIBLE)
                        }
                    }
                    // Idle leaves the status area hidden and shows only the tips text.
                    BookInfoBottomSheetViewModel.UiState.Idle ->
                        view!!.findViewById<View>(R.id.acs_tips_btn).setVisibility(View.VISIBLE)
                    is BookInfoBottomSheetViewModel.UiState.Finished -> {
                        // The optional message is toasted through the activity before dismissing,
                        // because the sheet is gone once dismiss runs.
                        uiState.message?.let { message ->
                            ToastHelper.showLongMessage(activity, message)
                        }
                        dismiss()
                    }
                    is BookInfoBottomSheetViewModel.UiState.Message -> {
                        opdsStatusLayout.setVisibility(View.VISIBLE)
                        statusView.setVisibility(View.VISIBLE)
                        statusView.text = uiState.message
                    }
                    is BookInfoBottomSheetViewModel.UiState.OPDSActions -> {
                        view!!.findViewById<View>(R.id.ll_remote).setVisibility(View.VISIBLE)

                        // Both buttons are reset to INVISIBLE rather than GONE, so they keep their
                        // space in the layout. The first action fills the primary button and the
                        // second the secondary; an empty list leaves both hidden, and any third or
                        // later action is not shown.
                        view!!.findViewById<TextView>(R.id.btn_primary).setVisibility(View.INVISIBLE)
                        view!!.findViewById<TextView>(R.id.btn_secondary).setVisibility(View.INVISIBLE)

                        uiState.actions.getOrNull(0)?.let { action ->
                            view!!.findViewById<TextView>(R.id.btn_primary).setVisibility(View.VISIBLE)
                            view!!.findViewById<TextView>(R.id.btn_primary).text =
                                action.label(activity)
                            view!!.findViewById<TextView>(R.id.btn_primary).setOnClickListener {
                                // The action goes back to the view model along with this fragment,
                                // and the resulting state returns through the same flow.
                                viewModel.handleOPDSAction(action, this@BookInfoBottomSheetDialogFragment)
                            }
                        }
                        uiState.actions.getOrNull(1)?.let { action ->
                            view!!.findViewById<TextView>(R.id.btn_secondary).setVisibility(View.VISIBLE)
                            view!!.findViewById<TextView>(R.id.btn_secondary).text =
                                action.label(activity)
                            view!!.findViewById<TextView>(R.id.btn_secondary).setOnClickListener {
                                viewModel.handleOPDSAction(action, this@BookInfoBottomSheetDialogFragment)
                            }
                        }

                        // Action states may carry a status line, shown under the buttons in the
                        // shared status area.
                        uiState.message?.let { messageText ->
                            opdsStatusLayout.setVisibility(View.VISIBLE)
                            statusView.setVisibility(View.VISIBLE)
                            statusView.text = messageText
                        }
                    }
                }
            }
        }

        // Each non-null publication the view model emits is forwarded to the static listener, if
        // one was supplied to newInstanceForServer.
        val publicationFlow = viewModel.getPublication()
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            publicationFlow.collect {
                it?.let {
                    bookSelectedListener?.onBookSelected(it)
                }
            }
        }
    }

    /**
     * The label offers the opposite of the current state: a finished book shows "mark as unread"
     * with the visibility-off icon.
     */
    fun updateVisibility(isFinished: Boolean) {
        if (isFinished) {
            tvvisibility.text = getString(R.string.mark_as_unread)
            ivvisibility.setImageResource(R.drawable.ic_visibility_off)
        } else {
            tvvisibility.text = getString(R.string.mark_as_read)
            ivvisibility.setImageResource(R.drawable.ic_visibility)
        }
    }

    /**
     * Nothing happens when the base class reports the sheet as hidden; dismissal is handled in
     * onBottomSheetStateChanged instead.
     */
    override fun onHidden() {
    }

    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        // Swiping the sheet fully hidden closes the dialog.
        if (newState == BottomSheetBehavior.STATE_HIDDEN)
            dismiss()

        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            // Any drag is forced back to COLLAPSED, so the user cannot drag the sheet past its
            // peek height.
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun getLayoutId(): Int = R.layout.bottom_sheet_dialog_book_info

    override fun onSheetReady() {
        // Skips sizing unless the fragment is started, because the root layout height is read from
        // the live view.
        if (!isStarted()) {
            return
        }

        val layoutHeight = view!!.findViewById<LinearLayout>(R.id.llroot).height
        // OPDS sheets are capped at 950 pixels of peek height, while local sheets use the full
        // root height. For example, a 1200 px OPDS layout peeks at 950, and a 700 px one at 700.
        val layoutHeightCapped = when(source) {
            is BookInfoBottomSheetViewModel.Input.OpdsInput -> layoutHeight.coerceAtMost(950)
            else -> layoutHeight
        }

        this.behaviorOrNull?.peekHeight = layoutHeightCapped
    }


    /**
     * Delivered on the main thread. The event is forwarded with the current activity and ignored
     * if the fragment is detached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookImported(importBookFinishedEvent: ImportBookFinishedEvent) {
        val activity = this.activity ?: return
        viewModel.onBookImported(activity, importBookFinishedEvent)
    }

    override fun onDestroyView() {
        // Pairs with the registration in initData, so no events reach this instance after its view
        // is gone.
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the static listener so it does not keep the caller alive after the sheet closes.
        // A later local sheet gets a new one from its factory.
        viewClickListener = null
    }


    /**
     * Download progress events go straight to the view model, which turns them into Loading states
     * for the server branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressUpdate(downloadModel: DownloadModel) {
        viewModel.onDownloadProgressUpdate(downloadModel)
    }


    /**
     * A fun interface, so callers can pass a lambda as the listener.
     */
    fun interface OnBookSelectedListener {
        fun onBookSelected(publication: Publication)
    }

    /**
     * These fields are shared by every instance. The most recent factory call decides what the
     * next constructed fragment shows, and which listeners it calls.
     */
    companion object {

        var viewClickListener: PublicationActionListener? = null
        private var bookSelectedListener: OnBookSelectedListener? = null
        private var sourceArgs: BookInfoBottomSheetViewModel.Input? = null

        fun newInstanceForLocal(
            book: MPublication,
            onViewClickListener: PublicationActionListener
        ): BookInfoBottomSheetDialogFragment {
            // sourceArgs must be set before the constructor runs, because the source field reads
            // it during construction. bookSelectedListener is left as any earlier call set it.
            sourceArgs = BookInfoBottomSheetViewModel.Input.PublicationInput(book)
            viewClickListener = onViewClickListener

            return BookInfoBottomSheetDialogFragment()
        }

        fun newInstanceForServer(
            publication: Publication,
            action: OPDSAction? = null,
            listener: OnBookSelectedListener? = null
        ): BookInfoBottomSheetDialogFragment {
            // The optional action goes into the OPDS input for the view model. The listener is
            // stored even when null, replacing any earlier one, while viewClickListener is left
            // unchanged.
            sourceArgs = BookInfoBottomSheetViewModel.Input.OpdsInput(publication, action)
            return BookInfoBottomSheetDialogFragment().also {
                bookSelectedListener = listener
            }
        }
    }
}

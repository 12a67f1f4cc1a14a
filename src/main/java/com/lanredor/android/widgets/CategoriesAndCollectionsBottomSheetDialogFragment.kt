/*
 * Shows, in a bottom sheet, either the subjects or the collections a publication belongs to,
 * chosen by an int argument, and lets the user tap one to open a filtered book list or change
 * membership through a multi-choice dialog. newInstance packs the mode and the publication into
 * arguments. Once the fragment is started, initData loads both the publication's current items and
 * the full list through the view model, fills the adapter and sizes the peek height. The selected
 * and all-item lists are fields shared by initData and the edit dialogs. On confirm, a dialog
 * rebuilds the selection, turns it into join rows for the view model, toasts the outcome and
 * dismisses the sheet.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.compose.material3.BottomSheetDefaults.DragHandle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.lanredor.android.R
import com.lanredor.android.bean.BaseBean
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.bean.event.EditCollectionsSuccessEvent
import com.lanredor.android.bean.event.EditSubjectsSuccessEvent
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.ui.BookListActivity
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.utils.DisplayUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.android.isStarted
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import contract.PresenterContract
import org.greenrobot.eventbus.EventBus

open class CategoriesAndCollectionsBottomSheetDialogFragment :
    BaseBottomSheetDialog<BooksPresenter>(), PresenterContract.BooksView {

    override fun createPresenter() {
        presenter = BooksPresenter()
    }

    override fun initData() {
        // With no arguments nothing loads, and the sheet stays empty with no edit action.
        arguments?.run {
            // launched through the lifecycle scope's deferred launch
            lifecycleScope.launchWhenStarted {
                val book = getSerializable(DATA_KEY) as MPublication
                val inputType = this@run.getInt(INPUT_KEY)
                // A mode other than TYPE_SUBJECT or TYPE_COLLECTION leaves the list empty and the
                // edit row without a click listener.
                if (inputType == TYPE_SUBJECT) {
                    val subjects = viewModel.loadSubjectsForPublication(requireContext())
                    adapter.submitList(subjects)
                    setPeekHeightRows(subjects.size)
                    // The current subjects seed selectedSubjects, which the edit dialog uses for
                    // its preselected checkboxes.
                    selectedSubjects.addAll(subjects)

                    // The lateinit full list is assigned before the edit listener is attached, so
                    // the dialog can always read it.
                    mAllSubjects = viewModel.loadAllSubjects(requireContext())

                    requireView().findViewById<TextView>(R.id.editView).text =
                        getString(R.string.edit_subjects)
                    requireView().findViewById<LinearLayout>(R.id.editLayout).setOnClickListener {
                        showEditSubjectDialog(book)
                    }
                } else if (inputType == TYPE_COLLECTION) {
                    val collections = viewModel.loadCollectionsForPublication(requireContext())
                    adapter.submitList(collections)
                    setPeekHeightRows(collections.size)
                    // The current collections seed selectedCollections, the preselection for the
                    // collection dialog.
                    selectedCollections.addAll(collections)

                    mAllCollections = viewModel.loadAllCollections(requireContext())

                    requireView().findViewById<TextView>(R.id.editView).text =
                        getString(R.string.edit_collections)
                    requireView().findViewById<LinearLayout>(R.id.editLayout).setOnClickListener {
                        showEditCollectionDialog(book)
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun initView() {
        val composeView = requireView().findViewById<ComposeView>(R.id.dragHandle)
        composeView.setContent { DragHandle() }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
    }

    /**
     * A hidden sheet dismisses the fragment; any drag sets the behavior back to collapsed.
     */
    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        }
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onSheetReady() {
        // The sheet can report readiness before the fragment is started, so the view is only read
        // after start.
        if (!isStarted()) return
        val linearLayout = requireView().findViewById<LinearLayout>(R.id.ll_rootView)
        // Sets the peek height to the full laid-out root height, so the whole content shows while
        // collapsed.
        behaviorOrNull?.peekHeight = linearLayout.height
    }

    fun emptyHook() {
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_dialog_categories_collections
    }

    /**
     * Peek height is two extra 62dp rows plus one per item, capped at 10 items. For example, 3
     * items give (3+2)*62dp and 25 items give 12*62dp. It does nothing while behaviorOrNull is
     * null.
     */
    fun setPeekHeightRows(rowsNum: Int) {
        val rows = if (rowsNum < 10) rowsNum else 10
        behaviorOrNull?.let {
            it.peekHeight =
                (rows + 2) * DisplayUtils.getInstance(requireContext()).dpToPx(62)
        }
    }

    /**
     * Maps a tapped collection to a Collection-type shelf item and a subject to a Category-type
     * one, then opens the book list filtered by it. Any other bean opens nothing, but the sheet is
     * still dismissed.
     */
    private inner class ItemClickCallback : CategoryAdapter.ItemClickListener {
        override fun onItemClick(baseResultBean: BaseBean) {
            val item = when (baseResultBean) {
                is MCollection -> {
                    BookshelfItemModel(
                        BookshelfItemModel.Type.Collection,
                        baseResultBean.id,
                        baseResultBean.name
                    )
                }
                is MSubject -> {
                    BookshelfItemModel(
                        BookshelfItemModel.Type.Category,
                        baseResultBean.id,
                        baseResultBean.name
                    )
                }
                else -> {
                    null
                }
            }
            item?.also {
                BookListActivity.start(requireActivity(), it, it.toPublicationFilter())
            }
            dismiss()
        }
    }

    fun onEditCollectionsFailed() {
        ToastHelper.showShortMessage(
            activity ?: return,
            getString(R.string.edit_collections_failed)
        )
    }

    fun onEditCollectionsSucceeded() {
        ToastHelper.showShortMessage(
            activity ?: return,
            getString(R.string.edit_collections_successfully)
        )
        EventBus.getDefault().post(EditCollectionsSuccessEvent(true))
    }

    fun onEditSubjectsFailed() {
        ToastHelper.showShortMessage(
            activity ?: return,
            getString(R.string.edit_subjects_failed)
        )
    }

    fun onEditSubjectsSucceeded() {
        ToastHelper.showShortMessage(
            activity ?: return,
            getString(R.string.edit_subjects_successfully)
        )
        EventBus.getDefault().post(EditSubjectsSuccessEvent(true))
    }


    /**
     * Builds the dialog items in mAllCollections order and marks index i if any selected
     * collection has the same id. For example, all=[A,B,C] and selected=[C,A] give preselection
     * [0,2].
     */
    fun showEditCollectionDialog(book: MPublication) {
        val itemList: MutableList<CharSequence> = java.util.ArrayList()
        val preSelectedIdx: MutableList<Int> = java.util.ArrayList()
        for (i in mAllCollections.indices) {
            itemList.add(mAllCollections[i].name)
            for (j in selectedCollections.indices) {
                if (selectedCollections[j].id.equals(mAllCollections[i].id)) {
                    preSelectedIdx.add(i)
                    break
                }
            }
        }
        // Copies the indices into an IntArray, which is the type initialSelection takes.
        val preSelectedArray =
            IntArray(preSelectedIdx.size)
        for (i in preSelectedArray.indices) {
            preSelectedArray[i] = preSelectedIdx[i]
        }

        MaterialDialog(requireActivity()).show {
            title(R.string.edit_collections)
            // allowEmptySelection is passed, so every collection may be unchecked.
            listItemsMultiChoice(
                items = itemList,
                initialSelection = preSelectedArray,
                allowEmptySelection = true
            ) { _, indices, text ->
                selectedCollections.clear()
                // The indices are positions in itemList, which was built in mAllCollections order,
                // so they index mAllCollections directly.
                indices.forEach {
                    selectedCollections.add(mAllCollections[it])
                }

                // Builds one join row per selected collection. An empty selection passes an empty
                // list to updateCollections.
                val publicationCollections: MutableList<MPublicationCollection> = ArrayList()
                for (i in selectedCollections.indices) {
                    publicationCollections.add(
                        MPublicationCollection(
                            publication_id = book.id,
                            collection_id = selectedCollections[i].id,
                        )
                    )
                }

                // The update runs in the lifecycle scope and is suspended until the fragment is
                // started.
                lifecycleScope.launchWhenStarted {
                    try {
                        viewModel.updateCollections(requireContext(), publicationCollections)
                        onEditCollectionsSucceeded()
                        this@CategoriesAndCollectionsBottomSheetDialogFragment.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onEditCollectionsFailed()
                        this@CategoriesAndCollectionsBottomSheetDialogFragment.dismiss()
                    }
                }
            }
            // With a positive button present, the multi-choice callback fires only when Apply is
            // pressed.
            positiveButton(R.string.apply)
            // Cancel closes only the dialog; the bottom sheet stays open.
            negativeButton(R.string.cancel) {
                it.dismiss()
            }
        }
    }

    /**
     * Mirrors showEditCollectionDialog for subjects: preselects by matching id against
     * selectedSubjects, then on Apply writes MPublicationSubject rows through updateSubjects.
     */
    fun showEditSubjectDialog(book: MPublication) {
        val itemList: MutableList<CharSequence> = java.util.ArrayList()
        val preSelectedIdx: MutableList<Int> = java.util.ArrayList()
        for (i in mAllSubjects.indices) {
            itemList.add(mAllSubjects[i].name)
            for (j in selectedSubjects.indices) {
                if (selectedSubjects[j].id.equals(mAllSubjects[i].id)) {
                    preSelectedIdx.add(i)
                    break
                }
            }
        }
        val preSelectedArray =
            IntArray(preSelectedIdx.size)
        for (i in preSelectedArray.indices) {
            preSelectedArray[i] = preSelectedIdx[i]
        }

        MaterialDialog(requireActivity()).show {
            title(R.string.edit_subjects)
            listItemsMultiChoice(
                items = itemList,
                initialSelection = preSelectedArray,
                allowEmptySelection = true
            ) { _, indices, text ->
                selectedSubjects.clear()
                // Each index refers to a position in mAllSubjects, because itemList was filled in
                // that order.
                indices.forEach { idx ->
                    selectedSubjects.add(mAllSubjects[idx])
                }
                val publicationSubjects: MutableList<MPublicationSubject> = ArrayList()
                for (i in selectedSubjects.indices) {
                    publicationSubjects.add(
                        MPublicationSubject(
                            publication_id = book.id,
                            subject_id = selectedSubjects[i].id,
                        )
                    )
                }

                // Success posts EditSubjectsSuccessEvent before dismissing; failure only toasts
                // and dismisses.
                lifecycleScope.launchWhenStarted {
                    try {
                        viewModel.updateSubjects(requireContext(), publicationSubjects)
                        onEditSubjectsSucceeded()
                        this@CategoriesAndCollectionsBottomSheetDialogFragment.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onEditSubjectsFailed()
                        this@CategoriesAndCollectionsBottomSheetDialogFragment.dismiss()
                    }
                }
            }
            positiveButton(R.string.apply)
            negativeButton(R.string.cancel) {
                it.dismiss()
            }
        }
    }

    /**
     * Created lazily on first use in initData, with a factory built from the same serialized
     * publication stored under DATA_KEY.
     */
    private val viewModel: PublicationDetailViewModel by viewModels {
        val application = requireActivity().application
        val book = arguments?.getSerializable(DATA_KEY) as MPublication
        PublicationDetailViewModel.createFactory(application, book)
    }

    /**
     * Every row click goes through ItemClickCallback, an inner class, so it can start the activity
     * and dismiss this sheet.
     */
    private val adapter = ViewBinderAdapter(CategoryAdapter(ItemClickCallback()))

    /**
     * Only the list for the active mode is ever assigned; the other stays uninitialized.
     */
    lateinit var mAllSubjects: List<MSubject>
    lateinit var mAllCollections: List<MCollection>
    /**
     * Holds the current membership, replaced wholesale when a dialog selection is confirmed.
     */
    var selectedCollections: MutableList<MCollection> = ArrayList()
    var selectedSubjects: MutableList<MSubject> = ArrayList()

    companion object {
        val INPUT_KEY = "input"
        val DATA_KEY = "data"

        // Mode values stored under INPUT_KEY and compared in initData.
        val TYPE_COLLECTION = 1
        val TYPE_SUBJECT = 2


        // Stores the mode and the serializable publication in the arguments bundle, where both
        // initData and the view model factory read them back.
        fun newInstance(
            input: Int,
            book: MPublication
        ): CategoriesAndCollectionsBottomSheetDialogFragment {
            val fragment = CategoriesAndCollectionsBottomSheetDialogFragment()
            val args = Bundle()
            args.putInt(INPUT_KEY, input)
            args.putSerializable(DATA_KEY, book)
            fragment.arguments = args
            return fragment
        }

    }
}

/*
 * Shows a bottom sheet for editing the note attached to one annotation. newInstance packs the
 * annotation id and any existing note into the arguments. initView reads them back, binds the text
 * field and buttons, and prefills the field. Save hands the field text to the activity-scoped
 * ReaderViewModel and closes the sheet, while cancel only closes it. The peek height follows the
 * root layout's height, and drags snap back to the collapsed state.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import com.lanredor.android.R
import com.lanredor.android.ui.reading.ReaderViewModel
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import contract.PresenterContract

open class AnnotationNoteDialog : BaseBottomSheetDialog<BooksPresenter>(), PresenterContract.BooksView {

    /**
     * Scoped to the host activity, so other fragments of that activity get the same model
     * instance.
     */
    private val viewModel: ReaderViewModel by activityViewModels()

    private lateinit var noteView: EditText
    private lateinit var cancelButton: TextView
    private lateinit var saveButton: TextView

    /**
     * Filled from the arguments in initView. It stays 0, and the note stays null, until then.
     */
    private var annotationId: Int = 0
    private var note: String? = null

    companion object {
        private const val ARG_ANNOTATION_ID = "annotationId"
        private const val ARG_NOTE = "note"

        fun newInstance(annotationId: Int, note: String?): AnnotationNoteDialog {
            return AnnotationNoteDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ANNOTATION_ID, annotationId)
                    // A null note is stored as null and read back as null, which leaves the field
                    // empty.
                    putString(ARG_NOTE, note)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_dialog_annotation
    }

    override fun createPresenter() {
        presenter = BooksPresenter()
    }

    override fun onSheetReady() {
        behaviorOrNull?.let { sheetBehavior ->
            view?.findViewById<LinearLayout>(R.id.ll_root)?.let { container ->
                sheetBehavior.peekHeight = container.height
            }
        }
    }

    override fun initView() {
        // The cast throws if the view is absent or is not a ComposeView.
        val composeView = view?.findViewById<View>(R.id.dragHandle) as ComposeView
        composeView.setContent { DragHandle() }

        // This throws only when there are no arguments at all. A bundle without the key yields 0.
        annotationId = requireNotNull(arguments?.getInt(ARG_ANNOTATION_ID))
        note = arguments?.getString(ARG_NOTE)

        // Must run before the listeners below, since they read these lateinit fields.
        bindViews()
        note?.let {
            noteView.setText(it)
        }
        cancelButton.setOnClickListener {
            onCancelClick(it)
        }

        saveButton.setOnClickListener {
            onSaveClick(it)
        }
    }

    private fun bindViews() {
        noteView = view?.findViewById<View>(R.id.note_input) as EditText
        cancelButton = view?.findViewById<View>(R.id.btn_cancel) as TextView
        saveButton = view?.findViewById<View>(R.id.btn_save) as TextView
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        // A blank note is stored as no note
        val newNote = noteView.text.toString().ifBlank { null }
        // For example, a field holding only spaces clears the note by passing null.
        viewModel.updateNoteOfAnnotation(annotationId, newNote)
        dismiss()
    }


    override fun initData() {
    }

    override fun onResumeAnalytics() {
        trackEvent(1006)
    }

    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {

        // Swiping the sheet away closes the dialog.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        }
        // Any drag snaps the sheet back to collapsed, so the user cannot drag it into another
        // state.
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behaviorOrNull?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}

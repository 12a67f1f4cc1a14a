/*
 * Shows a bottom sheet listing font families with the current one marked, and reports which one
 * the user taps. newInstance keeps the callback on the instance and puts the fonts and current
 * index in the arguments. initView turns these into BookFontBean rows and submits them to a lazily
 * built adapter. A row tap goes through FontItemListener to the stored callback, then the sheet
 * closes. Drags snap the sheet back to collapsed, and hiding it closes it.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.BookFontBean
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import contract.PresenterContract

class FontFamilyDialog : BaseBottomSheetDialog<BooksPresenter>(), PresenterContract.BooksView {

    // Kept outside the arguments bundle, which cannot carry the callback
    private var currentListener: FontSelectionListener? = null

    /**
     * Built on first access, which needs an attached activity because requireActivity throws
     * otherwise.
     */
    private val fontAdapter: ViewBinderAdapter<BookFontBean, BookFontAdapter.FontViewHolder> by lazy {
        ViewBinderAdapter(BookFontAdapter(requireActivity(), FontItemListener()))
    }

    private inner class FontItemListener : BookFontAdapter.OnFontItemClickListener {
        override fun onItemClick(position: Int) {
            // The adapter position equals the index into the fonts list, because rows are
            // submitted in that order. With no callback set, a tap only closes the sheet.
            currentListener?.onFontSelected(position)
            dismiss()
        }
    }

    companion object {
        private const val KEY_INDEX = "index"
        private const val KEY_FONTS = "fonts"

        fun newInstance(
            listener: FontSelectionListener,
            fonts: List<FontFamily>,
            currentIndex: Int
        ): FontFamilyDialog {
            // Each instance keeps its own listener.
            return FontFamilyDialog().apply {
                currentListener = listener
                arguments = Bundle().apply {
                    putInt(KEY_INDEX, currentIndex)
                    // Copied into an ArrayList, the type this bundle call takes. FontFamily must
                    // be Parcelable for this call to accept the list.
                    putParcelableArrayList(KEY_FONTS, ArrayList(fonts))
                }
            }
        }
    }

    interface FontSelectionListener {
        fun onFontSelected(index: Int)
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_dialog_font_family
    }

    override fun createPresenter() {
        presenter = BooksPresenter()
    }

    override fun initView() {
        (view?.findViewById<View>(R.id.fontFamilyRecyclerView) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            adapter = fontAdapter
            // Stops the list from passing its scroll gestures up through nested scrolling.
            isNestedScrollingEnabled = false
        }

        // A missing key yields 0, the first font. The elvis fallback only covers a missing bundle.
        val index = arguments?.getInt(KEY_INDEX) ?: 0
        val fonts = arguments?.getParcelableArrayList<FontFamily>(KEY_FONTS)?.toList() ?: emptyList()
        // For fonts [A, B, C] and index 1, this yields A unselected, B selected and C unselected.
        // An index outside the list selects none.
        val items = fonts.mapIndexed { i, fontFamily -> BookFontBean(fontFamily, i == index) }
        fontAdapter.submitList(items)
    }

    override fun initData() {}

    override fun onResumeAnalytics() {
        trackEvent(1006)
    }

    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss()
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            // Any drag is undone by snapping the sheet back to collapsed.
            mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onSheetReady() {
        view?.findViewById<LinearLayout>(R.id.ll_root)?.let { container ->
            mBehavior.peekHeight = container.height
        }
    }
}

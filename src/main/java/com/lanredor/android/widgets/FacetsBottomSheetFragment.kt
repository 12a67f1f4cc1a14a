/*
 * Shows the facets of an OPDS feed in a bottom sheet, with one titled row of chips per facet and
 * one chip per facet link. newInstance turns each feed facet into a FacetData and puts the list,
 * plus an optional base URL, into the fragment arguments. initView reads those arguments back,
 * builds the rows and calls addFacetChip for every link. Tapping a chip opens its link through
 * OPDSActivity and then dismisses the sheet.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.lanredor.android.R
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.DisplayHelper
import com.lanredor.android.utils.DisplayUtils
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.readium.r2.shared.opds.Feed
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.opds.numberOfItems
import contract.PresenterContract.BooksView

/**
 * Bottom sheet dialog listing the facets of an OPDS feed,
 * each facet as a titled row of chips.
 */
open class FacetsBottomSheetFragment : BaseBottomSheetDialog<BooksPresenter>(), BooksView {

  /**
   * Assigned only in initView, so reading it before the view is built throws an
   * uninitialized-property exception.
   */
  private lateinit var mFacets: List<FacetData>
  var baseUrl: String? = null

  companion object {
    private val FACETS_KEY = "facets"
    private val BASE_URL_KEY = "base_url"

    fun newInstance(feed: Feed, baseUrl: String?): FacetsBottomSheetFragment {
      val fragment = FacetsBottomSheetFragment()
      val args = Bundle()
      // Facets are stored as a parcelable list of FacetData, which lets them be kept in the Bundle
      // and restored with the fragment.
      args.putParcelableArrayList(
          FACETS_KEY,
          ArrayList(feed.facets.map { FacetData(it) })
      )

      // When baseUrl is null the key is left out, so getString in initView returns null.
      if (baseUrl != null) {
        args.putString(BASE_URL_KEY, baseUrl)
      }
      fragment.arguments = args
      return fragment
    }
  }

  override fun getLayoutId(): Int = R.layout.bottom_sheet_dialog_opds_facets

  override fun createPresenter() {
    presenter = BooksPresenter()
  }

  /**
   * Only the hidden state is handled: dragging the sheet fully down closes the dialog instead of
   * leaving an empty hidden sheet.
   */
  override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
    when (newState) {
      BottomSheetBehavior.STATE_HIDDEN -> dismiss()
    }
  }

  override fun onSheetReady() {
    // The 350 dp peek height is converted to pixels for the current screen density.
    behaviorOrNull?.peekHeight =
        DisplayUtils.getInstance(requireActivity())
            .dpToPx(350)
  }

  override fun initData() {
    // do nothing
  }

  /**
   * Populates one row per facet, with a title and a chipgroup
   * containing all the individual links of the facet.
   */
  override fun initView() {

    requireView().findViewById<ComposeView>(R.id.dragHandle).setContent(themedDragHandleLambda)
    // If there are no arguments or no facet list, this gives an empty list and no rows are added.
    mFacets = arguments?.getParcelableArrayList<FacetData>(FACETS_KEY)?.toList() ?: emptyList()
    baseUrl = arguments?.getString(BASE_URL_KEY)

    this.mFacets.forEach {
      // The row is inflated without a parent and is attached to ll_rootView only after its chips
      // are filled in.
      val view =
        LayoutInflater.from(activity)
          .inflate(R.layout.chipgroup_horizontal, null)
      val chipGroup = view.findViewById<ChipGroup>(R.id.chipgroup)
      val title = view.findViewById<TextView>(com.lanredor.ebiblio.R.id.tv_title)
      title.text = it.title

      it.links.forEach { link: Link -> addFacetChip(chipGroup, link) }

      requireView().findViewById<LinearLayout>(R.id.ll_rootView).addView(view)
    }
  }

  /**
   * Add a chip within a Facet's row.
   *
   * The chip optionally shows, as its icon, the number of
   * publications that match this facet.
   */
  private fun addFacetChip(group: ChipGroup, link: Link) {
    val view =
      LayoutInflater.from(activity)
        .inflate(R.layout.item_chip_subject, null) as Chip
    // A link with no item count gives an empty string, which makes the check below skip the icon.
    val numberOfItems = link.properties.numberOfItems?.toInt()?.toString() ?: ""

    view.text = link.title

    if (!TextUtils.isEmpty(numberOfItems)) {
      view.chipIcon =
        DisplayHelper.createChipDrawable(numberOfItems, requireActivity())
    }

    group.addView(view)

    // The link is opened before the sheet is dismissed, while requireActivity still returns the
    // host activity.
    view.setOnClickListener {
      OPDSActivity.openLink(requireActivity(), link)
      dismiss()
    }
  }
}

/*
 * Reads the annotation list dimension resources once, at construction. Sizes and paddings are
 * converted from pixels to Dp, and text sizes to TextUnit, using the given Compose Density. The
 * values cannot change after init, so a change in resources or density needs a new instance.
 */
package com.pspdfkit.internal.annotations

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * Keeps dimension values used by the annotation list views.
 */
@StabilityInferred(parameters = 1)
internal class AnnotationListValues(context: Context, density: Density) {
    /**
     * Each property is a val assigned exactly once in the init block below.
     */
    val listItemHeight: Dp
    val bottomBarHeight: Dp
    val bottomBarElevation: Dp
    val itemTextSize: TextUnit
    val itemPadding: Dp
    val footerPadding: Dp
    val headerTextSize: TextUnit

    /**
     * Resources.getDimension returns a pixel value as a float, so every resource is passed through
     * a density conversion before it is stored.
     */
    init {
        listItemHeight =
            pxToDp(
                context.getResources().getDimension(R.dimen.pspdf__annotation_list_item_height),
                density
            )
        bottomBarHeight =
            pxToDp(
                context.getResources()
                    .getDimension(R.dimen.pspdf__annotation_list_bottom_bar_height),
                density
            )
        bottomBarElevation =
            pxToDp(
                context.getResources()
                    .getDimension(R.dimen.pspdf__annotation_list_bottom_bar_elevation),
                density
            )
        // Text sizes go through pxToSp rather than pxToDp so they become TextUnit values that can
        // serve as font sizes.
        itemTextSize =
            pxToSp(
                context.getResources()
                    .getDimension(R.dimen.pspdf__annotation_list_item_title_text_size),
                density
            )
        itemPadding =
            pxToDp(
                context.getResources().getDimension(R.dimen.pspdf__annotation_list_item_padding),
                density
            )
        footerPadding =
            pxToDp(
                context.getResources()
                    .getDimension(R.dimen.pspdf__annotation_list_footer_padding),
                density
            )
        headerTextSize =
            pxToSp(
                context.getResources().getDimension(R.dimen.pspdf__annotation_list_header_text_size),
                density
            )
    }
}

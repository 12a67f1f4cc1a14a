/*
 * Reads the bookmark list's dimension resources once, at construction, and converts them to
 * Compose dp or sp with the given Density. Every property is computed eagerly, so a configuration
 * or density change needs a new instance.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.content.Context
import androidx.compose.ui.unit.Density
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * Class converting sizes from resources into composable sizes.
 */
internal class BookmarkListValues(context: Context, density: Density) {

    /**
     * Resources.getDimension returns a pixel value, which pxToDp converts to dp using the supplied
     * density.
     */
    val pageImageHeight = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_page_image_height), density
    )
    val pageImageWidth = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_page_image_width), density
    )

    val bottomBarHeight = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_bottom_bar_height), density
    )
    val bottomBarElevation = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_bottom_bar_elevation), density
    )
    val itemHorizontalPadding = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_horizontal_padding), density
    )
    val itemVerticalPadding = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_vertical_padding), density
    )
    val itemMinHeight = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_min_height), density
    )
    val itemElevation = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_elevation), density
    )
    val itemSmallPadding = pxToDp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_small_padding), density
    )
    /**
     * Font sizes use pxToSp instead, so text sizes come out in sp.
     */
    val itemTitleFontSize = pxToSp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_title_font_size), density
    )
    val itemSubTitleFontSize = pxToSp(
        context.resources.getDimension(R.dimen.pspdf__bookmark_item_subtitle_font_size), density
    )

    /**
     * This is declared last so that both operands are already initialized. The row height is the
     * image height plus the vertical padding above and below: a 40dp image with 8dp padding gives
     * 56dp.
     */
    val bookmarkItemHeight = pageImageHeight + itemVerticalPadding + itemVerticalPadding
}

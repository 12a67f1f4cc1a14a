/*
 * Reads the stamp picker's padding and spacing dimension resources once, at construction, and
 * exposes them as Compose Dp values. Each pixel size from getDimension is converted through pxToDp
 * using the supplied Density. The values are fixed vals, so they do not follow later configuration
 * or density changes.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp

internal class StampPickerValues(
    context: Context,
    density: Density
) {
    val horizontalPadding: Dp
    val verticalPadding: Dp
    val fabPadding: Dp
    val colorGridPadding: Dp
    val colorGridSpacing: Dp
    val headerPadding: Dp

    init {
        with(context.resources) {
            // getDimension returns a float pixel size already scaled for the display, so pxToDp
            // turns it back into Dp for Compose layouts.
            horizontalPadding = getDimension(R.dimen.pspdf__stamp_picker_horizontal_padding).pxToDp(density)
            verticalPadding = getDimension(R.dimen.pspdf__stamp_picker_vertical_padding).pxToDp(density)
            fabPadding = getDimension(R.dimen.pspdf__stamp_picker_fab_padding).pxToDp(density)
            colorGridPadding = getDimension(R.dimen.pspdf__stamp_picker_color_grid_padding).pxToDp(density)
            colorGridSpacing = getDimension(R.dimen.pspdf__stamp_picker_color_grid_spacing).pxToDp(density)
            headerPadding = getDimension(R.dimen.pspdf__stamp_picker_header_padding).pxToDp(density)
        }
    }
}

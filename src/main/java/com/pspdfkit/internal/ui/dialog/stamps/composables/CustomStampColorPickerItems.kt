/*
 * Lays out the preset custom stamp colors inside a lazy list item as a wrapping grid of tappable
 * swatches, at most five per row. Each swatch's side length comes from the measured component
 * width. StampPickerHelper derives it in pixels, it is converted to dp with the given density, and
 * COLOR_PICKER_ITEM_SPACING is subtracted. Tapping a swatch runs the handler from
 * customStampColorSelect, which writes customColor and rebuilds pickerItem. The check mark
 * compares each swatch against customColor, so after the tap, recomposition moves the mark to the
 * new color.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyItemScope
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.debugTestTag

/**
 * The opt-in is needed because FlowRow belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.CustomStampColorPickerItems(
    values: StampPickerValues,
    density: Density,
    componentWidth: MutableIntState,
    context: Context,
    stampPickerItem: StampPickerItem,
    customColor: MutableIntState,
    customText: MutableState<String>,
    customSubtitle: MutableState<String>,
    pickerItem: MutableState<StampPickerItem>
) {
    FlowRow(
        modifier = Modifier.padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(values.colorGridSpacing),
        verticalArrangement = Arrangement.spacedBy(values.colorGridSpacing),
        maxItemsInEachRow = 5
    ) {
        // The list order sets both the grid position and the index suffix of each test tag, so
        // reordering the presets changes which tag refers to which color.
        PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS.forEachIndexed { index, color ->
            Box(
                modifier = Modifier
                    .padding(values.colorGridPadding)
                    .debugTestTag("custom_stamp_color_picker_$index")
            ) {
                // The width is read from componentWidth.intValue during composition, so the
                // swatches resize whenever that measured width changes. The corner radius reuses
                // colorGridPadding.
                Spacer(
                    modifier = Modifier
                        .size(
                            (pxToDp(StampPickerHelper.calculateBlockWidthDimension(componentWidth.intValue), density) -
                                COLOR_PICKER_ITEM_SPACING).dp
                        )
                        .clip(RoundedCornerShape(values.colorGridPadding))
                        .background(Color(color))
                        .clickable(
                            onClick = customStampColorSelect(
                                color,
                                context,
                                stampPickerItem,
                                customColor,
                                customText,
                                customSubtitle,
                                pickerItem
                            )
                        )
                )
                // This is an exact integer match, so a customColor that is not one of the presets
                // shows no check mark. Duplicate presets would each show one.
                if (color == customColor.intValue) {
                    // An empty content description adds no spoken label for the check mark.
                    Icon(
                        painter = painterResource(id = R.drawable.pspdf__ic_done),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .debugTestTag("custom_stamp_check_$index"),
                        tint = Color.White
                    )
                }
            }
        }
    }
}

/*
 * Renders a stamp picker screen with a top bar for back navigation, an optional header for one
 * custom stamp, and a two-column grid of the remaining stamps. The incoming list is split once by
 * isCustomStamp. Only the first custom item becomes the header, and non-custom items fill the grid
 * in list order. Taps on the header and on grid cells both go to onItemClick, while the back
 * button calls onBackClick.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

@Composable
internal fun StampGridComposable(
    title: String,
    stampPickerItems: List<StampPickerItem>,
    onItemClick: (StampPickerItem) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier
) {
    val context = LocalContext.current
    //we provide header only at the top.
    val (custom, nonCustom) = stampPickerItems.partition { it.isCustomStamp }
    // This is null when the list has no custom items, which skips the header below.
    val customStamp = custom.firstOrNull()
    // Both helpers are built from the current context, and the top bar color, grid background and
    // paddings below are read from them.
    val viewStyleHelper = StampPickerStyleHelper(context)
    val sizes = StampPickerValues(context, LocalDensity.current)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(text = title) },
            navigationIcon = {
                IconButton(
                    onClick = onBackClick,
                    modifier = Modifier.debugTestTag("custom_stamp_grid_back")
                ) {
                    Icon(
                        imageVector = Icons.Filled.KeyboardArrowLeft,
                        contentDescription = "back"
                    )
                }
            },
            backgroundColor = Color(viewStyleHelper.primaryColor)
        )
    }) { contentPadding ->
        Column(modifier = modifier.padding(contentPadding)) {
            if (customStamp != null) {
                // The header passes the same custom item to onItemClick as a grid cell would, so
                // the caller handles both kinds of taps alike.
                StampGridHeader(
                    modifier = Modifier.clickable { onItemClick(customStamp) },
                    item = customStamp
                )
            }
            Column(modifier = Modifier.background(Color(viewStyleHelper.gridBackground))) {
                Text(
                    text = stringResource(R.string.pspdf__stamp_standard_section),
                    modifier = Modifier.padding(
                        start = sizes.horizontalPadding,
                        top = sizes.horizontalPadding,
                        end = sizes.horizontalPadding
                    )
                )
                // The grid applies verticalPadding on all sides, and each cell adds the same
                // amount again above and below.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(all = sizes.verticalPadding)
                ) {
                    // The index is used only in the test tag, so the third non-custom item is
                    // tagged existing_stamp_2.
                    itemsIndexed(nonCustom) { index, item ->
                        StampGridItem(
                            modifier = Modifier
                                .padding(vertical = sizes.verticalPadding)
                                .clickable { onItemClick(item) }
                                .debugTestTag("existing_stamp_$index"),
                            item = item
                        )
                    }
                }
            }
        }
    }
}

@Composable
@Preview
fun StampGridComposablePreview() {
    // The callbacks do nothing here, so taps in the preview have no effect.
    StampGridComposable("Stamps", listOf(StampPickerItem.fromPredefinedType(
        LocalContext.current,
        PredefinedStampType.APPROVED
    ).build()), {}, {}, Modifier.fillMaxSize())
}

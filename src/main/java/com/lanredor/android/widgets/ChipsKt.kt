/*
 * Renders pill-shaped selectable chips and two layouts that arrange a list of them. Chip picks its
 * background and content colors from the selected flag and shows a check icon only when selected.
 * ChipsFlowRow wraps chips onto new lines, while ChipsRowScrollHorizontally places them in a
 * lazily composed horizontal row and scrolls to the first selected item. Selection belongs to the
 * caller: each chip's toggle passes the new value and item to onItemSelect, and these composables
 * never change selectedItems themselves. By default, labels are toString with the first character
 * uppercased.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.IconDimens
import com.google.accompanist.flowlayout.FlowRow

/**
 * Height of the check icon; its width comes from IconDimens.chipIconWidth.
 */
private val ChipIconSize = 20.dp

@Composable
fun Chip(
    selected: Boolean,
    label: String,
    modifier: Modifier = Modifier,
    selectedBackground: Color = colorResource(R.color.bg_color_chip_select),
    selectedContentColor: Color = Color.White,
    unselectedBackground: Color = colorResource(R.color.bg_color_chip_unselect),
    unselectedContentColor: Color = colorResource(R.color.content_color_chip_unselect)
) {
    // Both colors switch together, and Surface passes contentColor down so the Text inherits the
    // matching foreground.
    val backgroundColor = if (selected) selectedBackground else unselectedBackground
    val contentColor = if (selected) selectedContentColor else unselectedContentColor

    // The caller's modifier comes before the outer padding, so a toggleable passed in covers the
    // padded margin too.
    Surface(
        modifier = modifier
            .padding(horizontal = AppTheme.chipOuterPadding, vertical = AppTheme.chipOuterPadding),
        shape = CircleShape,
        color = backgroundColor,
        contentColor = contentColor,
        elevation = 0.dp
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(
                horizontal = AppTheme.chipHorizontalPadding,
                vertical = AppTheme.chipVerticalPadding
            )
        ) {
            // The icon appears only when selected, so a chip gets wider when it is selected.
            if (selected) {
                Image(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "",
                    modifier = Modifier.size(IconDimens.chipIconWidth, ChipIconSize),
                    contentScale = ContentScale.Fit
                )
            }

            Text(
                text = label,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * All items are composed at once and wrap to the next line when width runs out. With the default
 * labelMapper, "epub" becomes "Epub" and an empty string stays empty.
 */
@Composable
fun <T : Any> ChipsFlowRow(
    items: List<T>,
    selectedItems: Set<T>,
    onItemSelect: (selected: Boolean, item: T) -> Unit,
    modifier: Modifier = Modifier,
    labelMapper: @Composable (T) -> String = {
        it.toString().run { if (isNotEmpty()) this[0].uppercase() + substring(1) else this }
    }
) {
    val state = rememberLazyListState()
    // Only the first element of the set is used; for a setOf set this is the first one inserted,
    // found in items by equals.
    val indexSelected = if (selectedItems.isEmpty()) {
        null
    } else {
        items.indexOf(selectedItems.first())
    }

    // Keyed on the index, so the scroll runs again only when that index changes.
    LaunchedEffect(indexSelected) {
        indexSelected?.let {
            state.scrollToItem(it)
        }
    }

    FlowRow(modifier = modifier) {
        items.forEach { item ->
            val selected = item in selectedItems
            // toggleable hands onValueChange the inverse of selected, so tapping a selected chip
            // reports false for that item.
            Chip(
                selected = selected,
                labelMapper(item),
                modifier = Modifier.toggleable(
                    value = selected,
                    onValueChange = {
                        onItemSelect(it, item)
                    }
                )
            )
        }
    }
}

/**
 * Only chips near the visible area are composed, which lets long lists stay cheap.
 */
@Composable
fun <T : Any> ChipsRowScrollHorizontally(
    items: List<T>,
    selectedItems: Set<T>,
    onItemSelect: (selected: Boolean, item: T) -> Unit,
    modifier: Modifier = Modifier,
    labelMapper: @Composable (T) -> String = {
        it.toString().run { if (isNotEmpty()) this[0].uppercase() + substring(1) else this }
    }
) {
    val state = rememberLazyListState()
    val indexSelected = if (selectedItems.isEmpty()) {
        null
    } else {
        items.indexOf(selectedItems.first())
    }

    // scrollToItem jumps without animation; if the third item is selected, index 2 is brought to
    // the row's start.
    LaunchedEffect(indexSelected) {
        indexSelected?.let {
            state.scrollToItem(it)
        }
    }

    // The remembered state must be passed here for the scroll effect to move this row.
    LazyRow(modifier = modifier, state = state) {
        items(items) { item ->
            val selected = item in selectedItems
            Chip(
                selected = selected,
                labelMapper(item),
                modifier = Modifier.toggleable(
                    value = selected,
                    onValueChange = {
                        onItemSelect(it, item)
                    }
                )
            )
        }
    }
}

/**
 * Shows "Audiobook" selected; the empty callback ignores taps, so the selection never changes.
 */
@Preview
@Composable
fun ChipsPreview() {
    val values = listOf("EPUB", "PDF", "Audiobook")
    val selectedValues = setOf(values.last())

    ChipsFlowRow(
        items = values,
        selectedItems = selectedValues,
        onItemSelect = { _, _ -> }
    )
}

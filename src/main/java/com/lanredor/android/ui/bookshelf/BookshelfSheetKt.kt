/*
 * Builds the bookshelf's sort and filter bottom sheet. It shows a list of every sort option with
 * the current one marked, then chip rows for item types and for reading statuses. The sheet keeps
 * no state of its own. The selected and checked marks come from the passed Options, and each tap
 * is only reported through the three callbacks. The caller must therefore pass updated Options for
 * the sheet to change.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.ItemSpacer
import com.lanredor.android.ui.SectionSpacer
import com.lanredor.android.ui.bookshelf.PublicationFetcher.Options
import com.lanredor.android.ui.common.BottomSheetContent
import com.lanredor.android.ui.common.ClickableLabeledRow
import com.lanredor.android.widgets.ChipsFlowRow

@androidx.compose.runtime.Composable
public fun SortFilterSheet(options: Options, bottomSheetValue: ModalBottomSheetValue, onSortSelected: (SortOption) -> Unit, onDisplayItemClicked: (isChecked: Boolean, type: BookshelfItemType) -> Unit, onStatusItemClicked: (isChecked: Boolean, status: ReadingStatus) -> Unit): Unit {
    Column(
        modifier = Modifier.padding(
            start = AppTheme.padding,
            top = AppTheme.topPadding,
            end = AppTheme.padding,
            bottom = AppTheme.padding
        )
    ) {
        // Passes the sheet's current value through to BottomSheetContent.
        BottomSheetContent(bottomSheetValue)

        // Sort options, one selectable row per value
        Text(stringResource(R.string.sort))
        LazyColumn {
            // Rows are keyed by enum ordinal through SortKeyFunction, so each key is unique, for
            // example AUTHOR gets key 1; reordering the enum changes the keys.
            items(SortOption.values().toList(), key = SortKeyFunction) { sortItem ->
                ItemSpacer()
                // A row is marked only when it equals options.resolvedSort.
                val isSelected = options.resolvedSort == sortItem
                // This when is used as an expression, so it must cover every SortOption; adding an
                // enum value without a string here fails to compile.
                val label = stringResource(
                    when (sortItem) {
                        SortOption.TITLE -> R.string.title
                        SortOption.AUTHOR -> R.string.author
                        SortOption.DATE_LAST_READ -> R.string.date_last_read
                        SortOption.DATE_CREATED -> R.string.date_created
                        SortOption.EXPIRES -> R.string.date_expiration
                    }
                )
                // A click only reports the option; the row's mark moves once the caller passes new
                // options.
                ClickableLabeledRow(isSelected, label) { onSortSelected(sortItem) }
            }
        }
        SectionSpacer()

        // Displayed item types
        Text(stringResource(R.string.display))
        ItemSpacer()
        // Every BookshelfItemType is offered as a chip, and options.formats marks which ones are
        // checked.
        ChipsFlowRow(
            BookshelfItemType.values().toList(),
            options.formats,
            { isChecked, type -> onDisplayItemClicked(isChecked, type) },
            labelMapper = DisplayItemLabel
        )
        SectionSpacer()

        // Reading statuses
        Text(stringResource(R.string.status))
        ItemSpacer()
        // Same pattern for statuses: every value is listed, and options.statuses marks
        // which ones are checked.
        ChipsFlowRow(
            ReadingStatus.values().toList(),
            options.statuses,
            { isChecked, status -> onStatusItemClicked(isChecked, status) },
            labelMapper = StatusItemLabel
        )
    }
}

/*
 * Builds a callback that refreshes the shared itemsBetweenHeaders list for a given row index,
 * using calculateItemsBetweenHeaders over the full list.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pspdfkit.internal.annotations.calculateItemsBetweenHeaders
import com.pspdfkit.internal.views.outline.annotations.ListItem

@JvmInline
internal value class AnnotationsListHeaderUpdater(
    private val updater: (Int) -> Unit
) {
    operator fun invoke(index: Int) {
        updater(index)
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListHeaderUpdater(
    itemsBetweenHeaders: SnapshotStateList<ListItem>,
    listItems: List<ListItem>,
): AnnotationsListHeaderUpdater = AnnotationsListHeaderUpdater { index ->
    itemsBetweenHeaders.clear()
    // Clearing first keeps the snapshot list holding only the latest range rather than
    // accumulating rows from earlier calls.
    itemsBetweenHeaders.addAll(calculateItemsBetweenHeaders(index, listItems))
}

/*
 * Builds a callback that writes each drag step into shared Compose state: the vertical delta, the
 * dragged row's index and its tentative destination. It also raises shouldStopDragToReorder when
 * the row just past the destination in the drag direction is a header.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.internal.annotations.isHeader
import com.pspdfkit.internal.views.outline.annotations.ListItem

@JvmInline
internal value class AnnotationsListDragUpdater(
    private val updater: (Float, Int, Int) -> Unit
) {
    operator fun invoke(dragDeltaY: Float, currentItemIndex: Int, newItemIndex: Int) {
        updater(dragDeltaY, currentItemIndex, newItemIndex)
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListDragUpdater(
    listItems: List<ListItem>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    shouldStopDragToReorder: MutableState<Boolean>,
): AnnotationsListDragUpdater = AnnotationsListDragUpdater { dragDeltaY, currentItemIndex, newItemIndex ->
    dragDelta.floatValue = dragDeltaY
    currentIndex.intValue = currentItemIndex
    destinationIndex.intValue = newItemIndex
    // Reordering stops once the neighbour in the drag direction is a header.
    val direction = if (dragDeltaY < 0) -1 else 1
    // Requires newItemIndex + direction to be a valid index; for example, newItemIndex 3 with an
    // upward drag checks row 2, while index 0 upward would throw.
    shouldStopDragToReorder.value = listItems[newItemIndex + direction].isHeader()
}

/*
 * Packages the drop handling used when a drag stops at a header boundary, as a suspend lambda run
 * in a caller-supplied scope. Instead of a destination index, it places the dragged row at the
 * edge of itemsBetweenHeaders, then resets all slide states, the stop flag and the current index.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.CoroutineScope

@JvmInline
internal value class AnnotationsListHeaderDragEndTask(
    private val task: suspend CoroutineScope.() -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.task()
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListHeaderDragEndTask(
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    listItems: List<ListItem>,
    itemsBetweenHeaders: SnapshotStateList<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    shouldStopDragToReorder: MutableState<Boolean>,
): AnnotationsListHeaderDragEndTask = AnnotationsListHeaderDragEndTask {
    // Upward drags land on the first row of that section, and downward or zero-delta drags land on
    // the last row; the direction passed is always 0. itemsBetweenHeaders must be non-empty, or
    // first() and last() throw.
    if (dragDelta.floatValue < 0) {
        onItemPositionSet(listItems[currentIndex.intValue], listItems[listItems.indexOf(itemsBetweenHeaders.first())], 0)
    } else {
        onItemPositionSet(listItems[currentIndex.intValue], listItems[listItems.indexOf(itemsBetweenHeaders.last())], 0)
    }
    slideStates.putAll(listItems.associateWith { SlideState.NONE })
    shouldStopDragToReorder.value = false
    currentIndex.intValue = -1
}

/*
 * Wraps the work to run when a dragged annotation list row is dropped, as a suspend lambda
 * executed in a caller-supplied coroutine scope. The factory captures shared Compose drag state;
 * on invoke it reports the move, resets every row's slide state and clears the drag indices and
 * placed flag, so currentIndex and destinationIndex must hold valid positions first.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.CoroutineScope

@JvmInline
internal value class AnnotationsListDragEndTask(
    private val task: suspend CoroutineScope.() -> Unit
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.task()
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListDragEndTask(
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    listItems: List<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    isPlaced: MutableState<Boolean>,
): AnnotationsListDragEndTask = AnnotationsListDragEndTask {
    // A negative delta (upward drag) gives direction -1; zero or positive gives 1, so a zero delta
    // counts as downward.
    val itemDirection = if (dragDelta.floatValue < 0) -1 else 1
    onItemPositionSet(listItems[currentIndex.intValue], listItems[destinationIndex.intValue], itemDirection)
    slideStates.putAll(listItems.associateWith { SlideState.NONE })
    currentIndex.intValue = -1
    isPlaced.value = false
}

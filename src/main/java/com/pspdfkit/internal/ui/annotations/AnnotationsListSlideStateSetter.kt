/*
 * Wraps a setter that stores one row's slide state in a snapshot map, so Compose readers of that
 * map see the change; the drag-end tasks instead reset every row to NONE at once.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

@JvmInline
internal value class AnnotationsListSlideStateSetter(
    private val setter: (ListItem, SlideState) -> Unit
) {
    operator fun invoke(listItem: ListItem, state: SlideState) {
        setter(listItem, state)
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListSlideStateSetter(
    slideStates: SnapshotStateMap<ListItem, SlideState>
): AnnotationsListSlideStateSetter = AnnotationsListSlideStateSetter { listItem, state ->
    slideStates[listItem] = state
}

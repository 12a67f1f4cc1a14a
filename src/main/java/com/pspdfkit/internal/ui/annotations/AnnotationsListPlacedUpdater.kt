/*
 * Builds a callback that marks a dragged row as placed and records its current and target indices,
 * the same kind of state that AnnotationsListDragEndTask reads and then resets.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@JvmInline
internal value class AnnotationsListPlacedUpdater(
    private val updater: (Int, Int) -> Unit
) {
    operator fun invoke(currentItemIndex: Int, newItemIndex: Int) {
        updater(currentItemIndex, newItemIndex)
    }
}

@Suppress("FunctionName")
internal fun AnnotationsListPlacedUpdater(
    isPlaced: MutableState<Boolean>,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
): AnnotationsListPlacedUpdater = AnnotationsListPlacedUpdater { currentItemIndex, newItemIndex ->
    isPlaced.value = true
    currentIndex.intValue = currentItemIndex
    destinationIndex.intValue = newItemIndex
}

/*
 * Applies a finished drag-and-drop reorder by moving the bookmark inside the shared list. It then
 * clears the slide and drag state that DragStartHandler sets.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.ui.composables.SlideState
import java.util.Collections

internal class BookmarkSwapCoroutine(
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private val isPlaced: MutableState<Boolean>,
) {

    // Moves the dragged bookmark to its destination, resets all slide states and ends the drag.
    suspend fun swap() {
        if (currentIndex.intValue != destinationIndex.intValue) {
            val from = currentIndex.intValue
            val to = destinationIndex.intValue
            // Rotating the sublist moves one item and shifts the items between by one. For
            // example, from=1 and to=3 on [A,B,C,D] rotate [B,C,D] by -1, which gives [A,C,D,B].
            // The list must be mutable at runtime.
            if (from < to) {
                Collections.rotate(bookmarks.subList(from, to + 1), -1)
            } else {
                Collections.rotate(bookmarks.subList(to, from + 1), 1)
            }
            slideStates.putAll(bookmarks.associate { it to SlideState.NONE })
        }
        // The value -1 means no drag is in progress. This runs even when from equals to, so a drop
        // on the same spot still ends the drag.
        currentIndex.intValue = -1
        isPlaced.value = false
    }
}

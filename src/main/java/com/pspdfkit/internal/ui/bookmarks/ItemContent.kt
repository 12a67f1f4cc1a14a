/*
 * Renders one row of the bookmark list for a lazy list item index. The row reads its bookmark and
 * slide state from shared snapshot state and animates a vertical offset while another row is
 * dragged. In edit mode it adds drag-to-reorder handlers and a swipe-to-delete gesture. Drag
 * callbacks write back into the shared slideStates, currentIndex, isPlaced and destinationIndex
 * holders, so reorder progress is visible to whoever owns them.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.Divider
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged

private class ItemContent(
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private val currentIndex: MutableIntState,
    private val isEditing: MutableState<Boolean>,
    private val isPlaced: MutableState<Boolean>,
    private val destinationIndex: MutableIntState,
    private val onDeleteConfirmed: (Bookmark) -> Unit,
    private val configuration: Configuration,
    private val theme: OutlineViewThemeConfiguration,
    private val bookmarkListValues: BookmarkListValues,
    private val state: BookmarkListState,
    private val isBookmarkAdded: MutableState<Boolean>,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val shouldShowRenameDialog: MutableState<Boolean>
) : @Composable LazyItemScope.(index: Int) -> Unit {

    @Composable
    override fun invoke(items: LazyItemScope, index: Int) {
        // An index past the end of the list renders nothing, covering a list that shrank before
        // recomposition.
        val itemData = bookmarks.getOrNull(index) ?: return
        // Bookmarks without an entry are treated as not sliding.
        val slideState = slideStates[itemData] ?: SlideState.NONE

        // Rows displaced by a drag move one full item height: UP shifts by -itemHeight, DOWN by
        // +itemHeight, anything else back to 0.
        val transitionValue =
            when (slideState) {
                SlideState.UP -> -itemHeight
                SlideState.DOWN -> itemHeight
                else -> 0
            }

        // Animating the target makes displaced rows glide instead of jumping when the slide state
        // changes.
        val animatedValue =
            animateIntAsState(
                targetValue = transitionValue,
                label = "drag_to_reorder_vertical_translation"
            )

        // True only for the row whose index matches the drag start index, which gets the dragged
        // styling.
        val isDraggedItem = currentIndex.intValue == index

        // Keying on the bookmark ties the remembered callbacks and dismiss state to the bookmark,
        // not to its position, so they follow it when rows move.
        key(itemData) {
            val dragToReorder: Modifier =
                if (isEditing.value) {
                    // Callbacks are wrapped in remember so the same lambda instances are reused
                    // across recompositions of this key.
                    Modifier.dragToReorder(
                        item = itemData,
                        items = bookmarks,
                        itemHeight = itemHeight,
                        onDragOffset = remember {
                            { item: Bookmark, newSlideState: SlideState ->
                                slideStates[item] = newSlideState
                            }
                        },
                        onDragStart = remember {
                            { startIndex: Int ->
                                currentIndex.intValue = startIndex
                            }
                        },
                        onDragEnd = remember {
                            { fromIndex: Int, toIndex: Int ->
                                isPlaced.value = true
                                // On drop, isPlaced is raised and the source and target indices
                                // are stored together, so readers see a complete move.
                                currentIndex.intValue = fromIndex
                                destinationIndex.intValue = toIndex
                            }
                        }
                    ).offset {
                        // The offset is read inside the lambda so animation frames update
                        // placement without recomposing the row.
                        IntOffset(0, animatedValue.value)
                    }
                } else {
                    // Outside edit mode rows neither drag nor take the slide offset.
                    Modifier
                }

            Column(
                modifier =
                    Modifier
                        .then(dragToReorder)
                        .indicateAsDragged(isDraggedItem),
                verticalArrangement = Arrangement.Top
            ) {
                // Returning true accepts every state change, so the row settles in any dismissed
                // state; only a start-side dismissal deletes.
                val dismissState =
                    rememberDismissState(
                        confirmStateChange = {
                            // only the delete dismiss
                            if (it == DismissValue.DismissedToStart) {
                                // Perform deletion action when dismissed to start
                                onDeleteConfirmed(itemData)
                            }
                            true
                        }
                    )
                SwipeToDismiss(
                    state = dismissState,
                    directions =
                        if (isEditing.value) {
                            // Only end-to-start swipes are allowed in edit mode, matching the
                            // single DismissedToStart case that triggers deletion.
                            setOf(
                                DismissDirection.EndToStart // delete
                            )
                        } else {
                            // An empty set disables swiping when not editing.
                            emptySet()
                        },
                    dismissThresholds = {
                        createDismissThreshold(configuration)
                    },
                    background = {
                        createDismissBackground(
                            dismissState,
                            theme,
                            bookmarkListValues,
                            isEditing
                        )
                    },
                    dismissContent = {
                        createBookmarkRow(
                            theme,
                            state,
                            itemData,
                            bookmarks,
                            bookmarkListValues,
                            isEditing,
                            isBookmarkAdded,
                            onBookmarkClick,
                            clickedBookmark,
                            shouldShowRenameDialog
                        )
                    }
                )
                // The divider sits inside the keyed column so it moves with its row.
                Divider()
            }
        }
    }
}

/*
 * Draws one row of the annotations list for the given index: a page header, or an annotation item
 * that can be swiped to delete and dragged to reorder while editing. Reorder state is shared with
 * the other rows through slideStates, dragDelta, currentIndex, destinationIndex, isPlaced and
 * shouldStopDragToReorder, which the drag callbacks read and update. Swipe confirmation goes
 * through DismissStateCallback. Item content comes from SwipeItemContent, and the red delete area
 * from SwipeDeleteBackgroundContent.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationsListItemsForPageIndex
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged
import com.pspdfkit.internal.views.outline.annotations.ListItem

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun LazyItemScope.AnnotationsListItemContent(
    listItems: List<ListItem>,
    slideStates: SnapshotStateMap<ListItem, SlideState>,
    state: AnnotationsListState,
    isEditing: MutableState<Boolean>,
    shouldStopDragToReorder: MutableState<Boolean>,
    itemsBetweenHeaders: SnapshotStateList<ListItem>,
    dragDelta: MutableFloatState,
    currentIndex: MutableIntState,
    destinationIndex: MutableIntState,
    isPlaced: MutableState<Boolean>,
    context: Context,
    onDeleteConfirmed: (ListItem) -> Unit,
    values: AnnotationListValues,
    configuration: Configuration,
    theme: OutlineViewThemeConfiguration,
    onItemClick: (ListItem) -> Unit,
    index: Int
) {
    // When index is past the end of listItems, the row draws nothing at all.
    val listItemScoped = listItems.getOrNull(index) ?: return
    // Items with no entry in slideStates are treated as not sliding, so they get a zero offset.
    val slideState = slideStates[listItemScoped] ?: SlideState.NONE
    // Drag and swipe are enabled only while editing is on and a configuration exists. canBeDragged
    // must also allow the item, given how many items are on the item's page.
    val isItemEditableAndEditing =
        isEditing.value && state.currentConfiguration != null &&
            listItemScoped.canBeDragged(
                state.currentConfiguration,
                getAnnotationsListItemsForPageIndex(listItems, listItemScoped.pageIndex).size
            )
    // While another row is being dragged, this row shifts by exactly one itemHeight up or down to
    // open a gap, and returns to 0 otherwise.
    val targetOffset = when (slideState) {
        SlideState.UP -> -itemHeight
        SlideState.DOWN -> itemHeight
        else -> 0
    }
    // Changing slideState restarts the animation toward the new target, so rows glide instead of
    // jumping.
    val dragOffset by
        animateIntAsState(
            targetValue = targetOffset,
            label = "drag_to_reorder_vertical_translation"
        )
    // Keying by the item, not its position, keeps the remembered callbacks and dismiss state with
    // the item when rows are reordered.
    key(listItemScoped) {
        // shouldStopDragToReorder is passed to DragDeltaCallback, so setting it removes the drag
        // gesture and offset from every row on the next composition.
        val dragModifier = if (isItemEditableAndEditing && !shouldStopDragToReorder.value) {
            // SlideStateLookup and PlacedCallback are remembered and keep their first instances.
            // The other two callbacks are rebuilt on each composition with the current listItems.
            Modifier.dragToReorder(
                listItemScoped,
                listItems,
                itemHeight,
                remember { SlideStateLookup(slideStates) },
                ItemsBetweenHeadersCallback(itemsBetweenHeaders, listItems),
                DragDeltaCallback(listItems, dragDelta, currentIndex, destinationIndex, shouldStopDragToReorder),
                remember { PlacedCallback(isPlaced, currentIndex, destinationIndex) }
            ).offset { IntOffset(0, dragOffset) }
        } else {
            // Rows that cannot be reordered get no gesture and no animated offset.
            Modifier
        }
        // Only the row whose index equals currentIndex is marked as dragged.
        Column(
            modifier = Modifier
                .then(dragModifier)
                .indicateAsDragged(currentIndex.value == index)
        ) {
            // The dismiss state is created for every row, headers included. Its confirmation
            // forwards to DismissStateCallback.
            val dismissState = rememberDismissState(
                confirmStateChange = DismissStateCallback(onDeleteConfirmed, listItemScoped)
            )
            // A header whose title is null draws nothing, but it still gets the divider below.
            when (listItemScoped) {
                is ListItem.PageHeaderListItem -> listItemScoped.getTitle(context)?.let {
                    AnnotationListHeader(
                        title = it,
                        values = values
                    )
                }
                else -> {
                    // An empty set disables swiping. Otherwise only the end-to-start swipe can
                    // dismiss the row.
                    val dismissDirections = if (isItemEditableAndEditing) {
                        setOf(DismissDirection.EndToStart)
                    } else {
                        setOf()
                    }
                    SwipeToDismiss(
                        state = dismissState,
                        directions = dismissDirections,
                        dismissThresholds = DismissThresholdsProvider(configuration),
                        background = { SwipeDeleteBackgroundContent(isItemEditableAndEditing, dismissState, theme, values) },
                        dismissContent = { SwipeItemContent(theme, listItemScoped, isItemEditableAndEditing, values, onItemClick) }
                    )
                }
            }
            // Every row, header or item, ends with a divider.
            Divider()
        }
    }
}

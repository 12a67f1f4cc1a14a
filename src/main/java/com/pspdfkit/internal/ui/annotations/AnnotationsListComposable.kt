/*
 * Renders a themed annotation list as a lazy column of rows, with a label when the list is empty,
 * an editing bottom bar and a clear-all confirmation dialog. Drag state (currentItem, nextItem,
 * currentDistance, dropped, shouldStopDrag) lives in remembered Compose state. Two LaunchedEffects
 * watch the dropped and shouldStopDrag flags, report the move through onItemPositionSet and then
 * reset that state. Clicks, delete confirmations, position changes and clear-all go back to the
 * caller through the lambdas. Each row reads its slide state from a map keyed by list item.
 */
package com.pspdfkit.internal.ui.annotations

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationListBottomBarStyling
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.launch

private const val MOVEMENT_UP = -1
private const val MOVEMENT_DOWN = 1
private const val MOVEMENT_TOP_OR_BOTTOM = 0

/**
 * File-level value shared by every caller. It is overwritten on each composition with the list
 * item height in whole pixels.
 */
internal var itemHeight = 0

@Composable
internal fun AnnotationsListComposable(
    state: AnnotationsListState,
    onItemClick: (ListItem) -> Unit,
    onDeleteConfirmed: (ListItem) -> Unit,
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    onClearAll: () -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Without a theme configuration nothing is drawn.
    val theming = state.themeConfiguration ?: return

    val annotations = state.annotations
    val listState = rememberLazyListState()

    // Rebuilt on every recomposition rather than remembered.
    val values = AnnotationListValues(context, LocalDensity.current)

    // Local edit toggle, separate from state.isEditingAllowed. The bottom bar flips it, each row
    // gets it as isEditing, and it is forced off when the parent is hidden or the list is empty.
    var isEditingAllowed by remember {
        mutableStateOf(false)
    }

    var clearAllDialogVisible by remember {
        mutableStateOf(false)
    }

    // Its last element is the target used when a drag has to stop. If it is empty, the stop effect
    // makes no position call but still resets the slide state.
    val itemsBetweenHeaders = remember {
        mutableStateListOf<ListItem>()
    }

    var currentDistance by remember {
        mutableFloatStateOf(0f)
    }

    var shouldStopDrag by remember { mutableStateOf(false) }

    val dropped = remember {
        mutableStateOf(false)
    }

    // -1 means no item is being dragged. getOrNull(-1) yields null, so both effects end early in
    // that case.
    var currentItem by remember {
        mutableIntStateOf(-1)
    }

    var nextItem by remember {
        mutableIntStateOf(0)
    }

    // Filled only once, from the annotations present at first composition. Items added later have
    // no entry, and rows fall back to SlideState.NONE.
    val slideStates: MutableMap<ListItem, SlideState> = remember {
        val slideStates = mutableStateMapOf<ListItem, SlideState>()
        annotations.forEach { listItem ->
            slideStates[listItem] = SlideState.NONE
        }
        slideStates
    }

    // When item is dropped, set the new position
    LaunchedEffect(dropped.value) {
        // The effect restarts whenever dropped changes. Resetting it to false at the end restarts
        // it once more, and this check makes that run do nothing. Example: with currentItem 3 and
        // nextItem 1, the call is onItemPositionSet(annotations[3], annotations[1], 1).
        if (dropped.value) {
            launch {
                // With no valid dragged index, the coroutine ends here and none of the drag state
                // below is reset.
                val movedItem = annotations.getOrNull(currentItem) ?: return@launch
                onItemPositionSet(movedItem, annotations[nextItem], nextItem)
                slideStates[movedItem] = SlideState.NONE
                currentDistance = 0f
                currentItem = -1
                nextItem = 0
                dropped.value = false
            }
        }
    }

    // When dragging has to stop, place the item after the last item of its section
    LaunchedEffect(shouldStopDrag) {
        if (shouldStopDrag) {
            launch {
                val movedItem = annotations.getOrNull(currentItem) ?: return@launch
                // The item goes after the last item of its section. That item's index is looked up
                // in the full annotations list.
                itemsBetweenHeaders.lastOrNull()?.let { lastItem ->
                    onItemPositionSet(movedItem, lastItem, annotations.indexOf(lastItem))
                }
                slideStates[movedItem] = SlideState.NONE
                currentDistance = 0f
                // Unlike the drop path, this leaves currentItem and nextItem unchanged.
                shouldStopDrag = false
            }
        }
    }

    // Converts the dp height with the current density and truncates it; for example, 56dp at
    // density 2.0 gives 112.
    itemHeight = with(LocalDensity.current) { values.listItemHeight.toPx() }.toInt()

    // Hiding the parent turns editing off, so the list reopens in non-editing mode.
    LaunchedEffect(state.isParentVisible) {
        if (!state.isParentVisible) {
            isEditingAllowed = false
        }
    }

    Column(
        modifier = modifier
            .background(Color(theming.backgroundColor)),
    ) {
        // weight(1f) gives the list all height left over after the bottom bar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                content = {
                    items(annotations.size) {
                        AnnotationListItemRow(
                            item = annotations[it],
                            slideState = slideStates[annotations[it]] ?: SlideState.NONE,
                            onItemClick = onItemClick,
                            onDeleteConfirmed = onDeleteConfirmed,
                            isEditing = isEditingAllowed,
                            context = context,
                            configuration = configuration,
                            theme = theming,
                            values = values,
                        )
                    }
                    item {
                        // Adds one row's height of blank space after the last row, only when there
                        // are rows and editing is enabled.
                        if (annotations.isNotEmpty() && state.isEditingEnabled) {
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(values.listItemHeight)
                                    .background(Color(theming.backgroundColor)),
                            )
                        }
                    }
                },
            )
            // "No annotations found" label will be visible
            androidx.compose.animation.AnimatedVisibility(
                visible = annotations.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // Because this runs while the empty label is composed, editing is switched off
                // whenever the list is empty.
                isEditingAllowed = false
                Text(
                    text = stringResource(id = R.string.pspdf__no_annotations),
                    style = TextStyle(color = Color(theming.defaultTextColor)),
                )
            }
        }

        // The bar needs both state flags. Its toggle and clear-all lambdas are remembered so they
        // keep the same identity across recompositions.
        AnimatedVisibility(visible = state.isEditingEnabled && state.isEditingAllowed) {
            AnnotationListBottomBar(
                getAnnotationListBottomBarStyling(theming, isEditingAllowed),
                annotations.isNotEmpty(),
                remember { { isEditingAllowed = !isEditingAllowed } },
                remember { { clearAllDialogVisible = true } },
                values,
                Modifier.fillMaxWidth(),
            )
        }

        // Confirming calls onClearAll and then hides the dialog. Dismissing or cancelling only
        // hides it.
        AnimatedVisibility(visible = clearAllDialogVisible) {
            AlertDialog(
                onDismissRequest = remember { { clearAllDialogVisible = false } },
                confirmButton = {
                    TextButton(onClick = {
                        onClearAll()
                        clearAllDialogVisible = false
                    }) {
                        Text(text = context.getString(android.R.string.ok))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { clearAllDialogVisible = false }) {
                        Text(text = context.getString(android.R.string.cancel))
                    }
                },
                text = {
                    Text(
                        text = context.getString(android.R.string.dialog_alert_title),
                        style = TextStyle(color = Color(theming.defaultTextColor)),
                    )
                },
            )
        }
    }
}

@Preview
@Composable
internal fun AnnotationsListComposablePreview() {
    // Preview data: a page header for page 2 followed by a line and a stamp annotation on that
    // page.
    val state = AnnotationsListState(
        OutlineViewThemeConfiguration(LocalContext.current),
        annotations = listOf(
            ListItem.PageHeaderListItem(2),
            ListItem.AnnotationListItem(LineAnnotation(2, PointF(100f, 100f), PointF(500f, 500f)), true),
            ListItem.AnnotationListItem(StampAnnotation(2, RectF(100f, 400f, 500f, 100f), "Stamp with custom AP stream"), true),
        ),
    )

    AnnotationsListComposable(
        state = state,
        onItemClick = { },
        onDeleteConfirmed = { },
        onItemPositionSet = { _, _, _ -> },
        onClearAll = { },
        modifier = Modifier.fillMaxSize(),
    )
}

/*
 * Draws the bookmark list drawer as a Compose column. A weighted box holds a lazy list of
 * BookmarkListItem rows and, centred over it, either a rename dialog or an empty-list message,
 * with a bottom bar below for adding and editing. BookmarkListComposable keeps its UI state in
 * remember blocks and passes it to every row: editing mode, rename dialog visibility, the clicked
 * bookmark, drag indices and a per-bookmark slide state. When isPlaced becomes true, an effect
 * runs bookmarkPlacementSync with the current and destination indices. Adding a bookmark first
 * calls the caller's callback and then launches moveBookmarkAnimation on the composition's
 * coroutine scope.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.utilities.LocalizationUtils
import kotlinx.coroutines.launch

var itemHeight = 0

@Composable
internal fun BookmarkListComposable(
    modifier: Modifier,
    state: BookmarkListState,
    onAddBookmark: () -> Unit,
    onBookmarkClick: (Bookmark) -> Unit,
    onRenameBookMark: (bookmark: Bookmark, newName: String) -> Unit,
    onDeleteConfirmed: (Bookmark) -> Unit,
    onItemMoved: (Bookmark, steps: Int) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val bookmarkListValues = BookmarkListValues(context, density = LocalDensity.current)
    val bookmarks = state.bookmarks

    // With no theme configuration the composable returns before drawing anything or creating any
    // of the remembered state below.
    val themeConfig = state.themeConfiguration ?: return
    var isEditing by remember { mutableStateOf(false) }
    var shouldShowRenameDialog: Boolean by remember { mutableStateOf(false) }

    var clickedBookmark: Bookmark? by remember { mutableStateOf(null) }
    var bookmarkAdded by remember { mutableStateOf(false) }
    val bookmarkListState = rememberLazyListState()
    var isPlaced by remember { mutableStateOf(false) }
    var currentIndex by remember { mutableIntStateOf(-1) }
    var destinationIndex by remember { mutableIntStateOf(0) }
    // Seeded only from the bookmarks present at first composition, with every entry at
    // SlideState.NONE. Because remember has no key, later changes to the list do not reseed the
    // map.
    val slideStateMap = remember {
        mutableStateMapOf<Bookmark, SlideState>().apply {
            bookmarks.forEach { item -> put(item, SlideState.NONE) }
        }
    }

    // The effect restarts each time isPlaced changes, but only a true value starts the sync. The
    // sync gets the index values captured when the effect started.
    LaunchedEffect(key1 = isPlaced) {
        if (isPlaced) {
            launch {
                bookmarkPlacementSync(
                    currentIndex,
                    destinationIndex,
                    bookmarks,
                    slideStateMap,
                    isPlaced,
                )
            }
        }
    }

    // Converts the dp height with the current density, so 48dp at density 2.0 stores 96.
    itemHeight = with(LocalDensity.current) { bookmarkListValues.bookmarkItemHeight.toPx().toInt() }
    // Keyed on parent visibility, so this runs again on every show or hide; only a hide changes
    // state.
    LaunchedEffect(state.isParentVisible) {
        // if the list drawer is collapsed at all, exit editing mode automatically
        if (!state.isParentVisible) {
            isEditing = false
        }
    }

    Column(
        modifier = modifier
            .background(Color(themeConfig.backgroundColor)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = bookmarkListState,
            ) {
                // Rows are keyed by position. Each row receives the whole list plus the shared
                // state and reads its own bookmark by index.
                items(bookmarks.size) { index ->
                    BookmarkListItem(
                        index,
                        bookmarks,
                        slideStateMap,
                        currentIndex,
                        isEditing,
                        isPlaced,
                        destinationIndex,
                        onDeleteConfirmed,
                        configuration,
                        themeConfig,
                        bookmarkListValues,
                        state,
                        bookmarkAdded,
                        onBookmarkClick,
                        clickedBookmark,
                        shouldShowRenameDialog,
                    )
                }
            }
            AnimatedVisibility(
                visible = shouldShowRenameDialog,
                modifier = Modifier.align(Alignment.Center),
            ) {
                DialogWithTextInput(
                    title = LocalizationUtils.getString(context, R.string.pspdf__name),
                    currentString = clickedBookmark?.name ?: "",
                    positiveButtonText = LocalizationUtils.getString(context, R.string.pspdf__ok),
                    negativeButtonText = LocalizationUtils.getString(context, R.string.pspdf__cancel),
                    onPositiveButtonCallback = remember(onRenameBookMark) {
                        { newName: String ->
                            shouldShowRenameDialog = false
                            // The dialog closes before the callback runs. If no bookmark was
                            // clicked, the rename is dropped. clickedBookmark is read through its
                            // state delegate when the button is pressed, so the current value is
                            // used even though the lambda is remembered.
                            clickedBookmark?.let { onRenameBookMark(it, newName) }
                        }
                    },
                    onDismissCalled = remember { { shouldShowRenameDialog = false } },
                    onBackButtonCallback = remember { { shouldShowRenameDialog = false } },
                )
            }
            AnimatedVisibility(
                visible = bookmarks.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // Editing mode is switched off whenever the empty-list message is composed, so the
                // bar cannot stay in editing state with no bookmarks.
                isEditing = false
                Text(
                    text = stringResource(R.string.pspdf__no_bookmarks),
                    style = TextStyle(color = Color(themeConfig.defaultTextColor)),
                )
            }
        }

        BookmarkListBottomBar(
            styleConfiguration = themeConfig.getBookmarkListBottomBarStyling(
                isEditing,
            ),
            onAddClick = {
                onAddBookmark()
                coroutineScope.launch {
                    // bookmarkAdded is passed as the value it held when the add button was
                    // clicked.
                    moveBookmarkAnimation(state, bookmarks, bookmarkListState, bookmarkAdded)
                }
            },
            onEditClick = {
                isEditing = !isEditing
                if (isEditing) {
                    // Entering editing mode reports each bookmark with its own index as the steps
                    // argument; three bookmarks give calls with 0, 1 and 2. Leaving editing mode
                    // makes no calls.
                    for (index in bookmarks.indices) {
                        onItemMoved(bookmarks[index], index)
                    }
                }
            },
            showBookmarkToolbar = bookmarks.isNotEmpty(),
            addEnabled = state.addButtonEnabled,
            editEnabled = state.bookmarkEditingEnabled,
            bookmarkListValues = bookmarkListValues,
            modifier = Modifier.fillMaxHeight(),
        )
    }
}

@Preview
@Composable
fun BookmarkListComposablePreview() {
    // Builds a state with one bookmark and a theme configuration from the preview context, so the
    // non-empty list path renders.
    val state = BookmarkListState(
        OutlineViewThemeConfiguration(LocalContext.current),
        listOf(Bookmark("A bookmark", "A name", 1)),
        1,
        null,
        false,
        false,
        false,
        false,
        LinkedHashSet(),
        false,
        null,
    )
    // Every callback is a no-op; the last positional lambda fills onItemMoved.
    BookmarkListComposable(
        Modifier.fillMaxWidth(),
        state = state,
        onAddBookmark = {},
        onBookmarkClick = {},
        onRenameBookMark = { _, _ -> },
        onDeleteConfirmed = {},
        { _, _ -> },
    )
}

/*
 * Renders the content of one bookmark row inside a swipe-to-dismiss row and passes it on to
 * BookmarkListItem. The row gets a BookmarkClickAction as its click handler, a highlight flag and
 * a callback that resets the added flag. Every piece of state is a MutableState holder owned by
 * the caller, so clicks and the reset write straight back to the list's shared state.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration

internal class BookmarkListItemContent(
    private val theme: OutlineViewThemeConfiguration,
    private val state: BookmarkListState,
    private val bookmark: Bookmark,
    private val bookmarks: List<Bookmark>,
    private val bookmarkListValues: BookmarkListValues,
    private val isEditingState: MutableState<Boolean>,
    private val isBookmarkAddedState: MutableState<Boolean>,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val clickedBookmarkState: MutableState<Bookmark?>,
    private val shouldShowRenameDialogState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(swipeToDismissScope: RowScope) {
        val isEditing = isEditingState.value
        // In the highlight check below, && binds before ||, so a list with a single bookmark stays
        // highlighted even after isBookmarkAddedState is cleared.
        val bookmarkListItemStyling = theme.getBookmarkListItemStyling()
        // Highlight the freshly added bookmark, or the only one in the list.
        val isLastAddedBookmark =
            state.addedBookmark?.uuid == bookmark.uuid && isBookmarkAddedState.value || bookmarks.size == 1
        // A fresh BookmarkClickAction is built on each recomposition, so a click acts on this
        // row's current bookmark and state holders.
        val modifier = Modifier
            .fillMaxSize()
            .clickable(
                onClick = BookmarkClickAction(
                    bookmark,
                    state,
                    onBookmarkClick,
                    clickedBookmarkState,
                    isEditingState,
                    shouldShowRenameDialogState,
                ),
            )
        // remember keeps one reset callback across recompositions. Calling it clears
        // isBookmarkAddedState, which ends the added-bookmark highlight.
        val onLastItemAnimated = remember { ResetBookmarkAddedAction(isBookmarkAddedState) }
        BookmarkListItem(
            bookmark,
            state,
            bookmarkListItemStyling,
            isEditing,
            isLastAddedBookmark,
            onLastItemAnimated,
            bookmarkListValues,
            modifier,
        )
    }
}

/*
 * Handles a tap on a bookmark row. The tapped bookmark is always stored in clickedBookmarkState;
 * in edit mode the tap can only open the rename dialog, and otherwise it goes to onBookmarkClick.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState

internal class BookmarkClickAction(
    private val bookmark: Bookmark,
    private val state: BookmarkListState,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private val clickedBookmarkState: MutableState<Bookmark?>,
    private val isEditingState: MutableState<Boolean>,
    private val shouldShowRenameDialogState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        clickedBookmarkState.value = bookmark
        // In edit mode onBookmarkClick is never called, and with renaming disabled the tap only
        // records the bookmark.
        if (isEditingState.value) {
            if (state.bookmarkRenamingEnabled) {
                shouldShowRenameDialogState.value = true
            }
        } else {
            onBookmarkClick(bookmark)
        }
    }
}

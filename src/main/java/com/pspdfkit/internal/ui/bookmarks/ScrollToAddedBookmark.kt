/*
 * When a newly added bookmark is reported, raises the added flag and animates the list to its
 * position.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState

private suspend fun scrollToAddedBookmark(
    state: BookmarkListState,
    bookmarks: List<Bookmark>,
    listState: LazyListState,
    isBookmarkAdded: MutableState<Boolean>
) {
    state.addedBookmark?.let { bookmark ->
        isBookmarkAdded.value = true
        val index = bookmarks.indexOf(bookmark)
        // Index 0 is already at the top and -1 means not found, so neither scrolls.
        if (index != -1 && index > 0) {
            listState.animateScrollToItem(index = index)
        }
    }
}

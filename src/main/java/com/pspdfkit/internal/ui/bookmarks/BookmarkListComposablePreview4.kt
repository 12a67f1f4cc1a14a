/*
 * Single-argument bookmark callback that does nothing with its bookmark.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

internal object BookmarkListComposablePreview4 : (Bookmark) -> Unit {
    override fun invoke(bookmark: Bookmark) {
        // no-op
    }
}

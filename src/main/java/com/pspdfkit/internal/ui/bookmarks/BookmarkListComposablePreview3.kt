/*
 * Callback of (Bookmark, String) shape that ignores both arguments.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

internal object BookmarkListComposablePreview3 : (Bookmark, String) -> Unit {
    override fun invoke(bookmark: Bookmark, title: String) {
        // no-op
    }
}

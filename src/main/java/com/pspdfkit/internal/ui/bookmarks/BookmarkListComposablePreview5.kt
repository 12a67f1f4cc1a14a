/*
 * Callback of (Bookmark, Int) shape that ignores the bookmark and index.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

internal object BookmarkListComposablePreview5 : (Bookmark, Int) -> Unit {
    override fun invoke(bookmark: Bookmark, index: Int) {
        // no-op
    }
}

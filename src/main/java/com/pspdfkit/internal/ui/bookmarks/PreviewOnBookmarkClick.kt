/*
 * Stateless no-op bookmark click handler; the clicked bookmark is ignored.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

private object PreviewOnBookmarkClick : (Bookmark) -> Unit {
    override fun invoke(it: Bookmark) {}
}

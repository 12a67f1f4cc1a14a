/*
 * Confirm handler for the rename dialog: it always closes the dialog, then renames the currently
 * clicked bookmark to the entered text.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark

private class RenameConfirm(
    private val shouldShowRenameDialog: MutableState<Boolean>,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val onRenameBookMark: (Bookmark, String) -> Unit
) : (String) -> Unit {
    override fun invoke(newName: String) {
        shouldShowRenameDialog.value = false
        // With no clicked bookmark, the call only closes the dialog.
        clickedBookmark.value?.let { bookmark ->
            onRenameBookMark(bookmark, newName)
        }
    }
}

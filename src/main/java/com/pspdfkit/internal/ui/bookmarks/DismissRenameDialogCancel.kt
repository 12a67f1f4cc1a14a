/*
 * Cancel action for the rename dialog; clears the same visibility flag, closing it.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

private class DismissRenameDialogCancel(
    private val shouldShowRenameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        shouldShowRenameDialog.value = false
    }
}

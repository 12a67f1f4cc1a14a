/*
 * Hides the rename dialog by setting its shared visibility flag to false when invoked.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

private class DismissRenameDialog(
    private val shouldShowRenameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        shouldShowRenameDialog.value = false
    }
}

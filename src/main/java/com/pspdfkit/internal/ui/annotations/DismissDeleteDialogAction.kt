/*
 * Closes the delete dialog by writing false into the shared flag, whatever its current value.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

private class DismissDeleteDialogAction(
    private val shouldShowDeleteDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        shouldShowDeleteDialog.value = false
    }
}

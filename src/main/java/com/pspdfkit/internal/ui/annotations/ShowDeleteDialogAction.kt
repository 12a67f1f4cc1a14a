/*
 * Opens the delete dialog by writing true into the shared flag; repeated calls change nothing
 * further.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

private class ShowDeleteDialogAction(
    private val shouldShowDeleteDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        shouldShowDeleteDialog.value = true
    }
}

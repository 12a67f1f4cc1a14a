/*
 * Confirm button of the delete-annotations dialog. A click runs the supplied clear-all callback
 * and then lowers the shared dialog flag, so the dialog closes only after clearing has been
 * requested.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.utils.debugTestTag

private class ClearAllDialogButton(
    private val onClearAll: () -> Unit,
    private val shouldShowDeleteDialog: MutableState<Boolean>,
    private val context: Context,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                onClearAll()
                shouldShowDeleteDialog.value = false
            },
            modifier = Modifier.debugTestTag("Clear All Annotations Dialog Button"),
            colors = ButtonDefaults.textButtonColors(
                contentColor = colorResource(R.color.pspdf__color_dark_blue),
            ),
        ) {
            Text(
                LocalizationUtils.getString(context, R.string.pspdf__clear_annotations).uppercase()
            )
        }
    }
}

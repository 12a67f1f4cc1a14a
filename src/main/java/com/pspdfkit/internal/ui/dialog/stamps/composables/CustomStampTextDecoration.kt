/*
 * Decorates the stamp text field by showing a localized hint in the styling's hint color while the
 * text is empty.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import com.pspdfkit.R

@Composable
internal fun CustomStampTextDecoration(
    customText: MutableState<String>,
    styling: StampPickerStyling,
    innerTextField: @Composable () -> Unit
) {
    if (customText.value.isEmpty()) {
        Text(
            text = stringResource(id = R.string.pspdf__stamp_text),
            style = TextStyle(color = Color(styling.hintColor))
        )
    }
    // This call is unconditional, so the editable field is still drawn together with the hint.
    innerTextField()
}

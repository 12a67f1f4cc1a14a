/*
 * Shows a modal dialog with a title, one editable text field seeded with an initial string, and
 * two buttons. The typed text lives in state local to the composable and reaches the caller only
 * through the positive callback. The dialog never closes itself, so callers must stop composing it
 * in their callbacks.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun DialogWithTextInput(
    title: String,
    defaultText: String,
    positiveText: String,
    negativeText: String,
    onPositiveClick: (String) -> Unit,
    onNegativeClick: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no key on remember, this state survives recompositions, so a later change to
    // defaultText does not reset what the user typed.
    var text by remember { mutableStateOf(defaultText) }

    AlertDialog(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        title = {
            Text(text = title)
        },
        text = {
            TextField(
                value = text,
                onValueChange = {
                    text = it
                },
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.w,
                ),
            )
        },
        buttons = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.k) {
                Row(
                    verticalAlignment = Alignment.w,
                ) {
                    // Only onNegativeClick runs here, not onDismissRequest, so the caller must
                    // hide the dialog itself.
                    TextButton(onClick = { onNegativeClick() }) {
                        Text(text = negativeText)
                    }
                    // Passes the current text as typed, even if empty, with no trimming or checks.
                    TextButton(onClick = { onPositiveClick(text) }) {
                        Text(text = positiveText)
                    }
                }
            }
        }
    )
}

@Preview
@Composable
fun DialogWithTextInputPreview() {
    // No-op callbacks leave the dialog shown and unchanged when tapped in the preview.
    DialogWithTextInput(
        title = "A title",
        defaultText = "Some text",
        positiveText = "Ok",
        negativeText = "Cancel",
        onPositiveClick = {},
        onNegativeClick = {},
        onDismissRequest = {},
    )
}

/*
 * Shows an editor for the free-text note attached to an annotation. AnnotationNoteDialog wraps
 * NoteEditor, sends a saved note to the view model's onSaveNote under the annotation's id and then
 * calls onDismiss, while cancelling only dismisses. NoteEditor keeps its own copy of the text in
 * Compose state, seeded from the existing note, and hands it back only when OK is pressed. The
 * preview renders the editor with no starting note.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.ui.Dimens
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.Spacer

@Composable
fun AnnotationNoteDialog(
    annotation: Annotation,
    viewModel: AnnotationListViewModel = viewModel(),
    onDismiss: () -> Unit = {},
) {
    // Keying on the id rebuilds the editor when another annotation is passed, so its remembered
    // text is seeded again from that annotation's note instead of keeping the previous one.
    key(annotation.id) {
        NoteEditor(
            initialContent = annotation.note,
            onSave = { note ->
                viewModel.onSaveNote(annotation.id, note)
                onDismiss()
            },
            onCancel = onDismiss,
        )
    }
}

@Composable
fun NoteEditor(
    initialContent: String?,
    onSave: (String?) -> Unit = {},
    onCancel: () -> Unit = {},
) {
    // remember has no keys, so initialContent is read only on first composition; a null note
    // starts as an empty field.
    var content by remember { mutableStateOf(initialContent ?: "") }
    Column(
        modifier = Modifier.padding(Dimens.spacing),
        verticalArrangement = Arrangement.spacedBy(Dimens.spacing),
    ) {
        Text(
            text = stringResource(R.string.note_title),
            style = MaterialTheme.typography.h6,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
        BasicTextField(
            value = content,
            onValueChange = { content = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(240.dp),
            textStyle = MaterialTheme.typography.body1.merge(
                TextStyle(color = MaterialTheme.colors.onSurface)
            )
        )
        Row(modifier = Modifier.fillMaxWidth()) {
            // After cancelling, the text is reset to the starting note, so if this editor stays
            // composed, discarded edits do not reappear when it is shown again.
            OutlinedButton(
                onClick = {
                    onCancel.invoke()
                    content = initialContent ?: ""
                },
                modifier = Modifier.weight(1f),
                content = { Text(stringResource(android.R.string.cancel)) }
            )
            Spacer()
            // Non-blank text is passed as typed, not trimmed: " hi " is saved as " hi ", while "
            // " becomes null.
            Button(
                onClick = {
                    // A blank note is saved as no note at all.
                    onSave.invoke(content.ifBlank { null })
                },
                modifier = Modifier.weight(1f),
                content = { Text(stringResource(android.R.string.ok)) }
            )
        }
    }
}

@Preview
@Composable
fun AnnotationNotePreview() {
    PreviewHost {
        // A null starting note shows an empty text field.
        NoteEditor(initialContent = null)
    }
}

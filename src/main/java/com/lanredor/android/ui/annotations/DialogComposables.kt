/*
 * Holds fixed composable lambdas for a dialog's cancel and save button labels and its sample note
 * content, ready to pass as slots.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

object DialogComposables {
	val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.cancel))
	}

	val buttonLambda: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.save))
	}

	/**
	 * Passes a three-line sample text to NoteEditor.
	 */
	val contentLambda: @Composable () -> Unit = {
		NoteEditor("Content\nover several\nlines.")
	}
}

/*
 * Holds fixed composable lambdas for the edit and delete labels of a dropdown menu, each a
 * localized Text in a RowScope slot.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

object DropdownMenuComposables {
	val editItemLambda: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.edit))
	}
	val deleteItemLambda: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.delete))
	}
}

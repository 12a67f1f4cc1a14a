/*
 * Groups two composable lambdas that show localized text: a plain position label and a go-action
 * label.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

internal object PublicationPositionPreviews {

val positionLabel = @Composable {
    Text(text = stringResource(id = R.string.publication_position))
}

/**
 * Takes a RowScope so it fits a row-based content slot, but never uses the scope.
 */
val positionButton = @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.action_go))
}
}

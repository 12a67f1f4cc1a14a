/*
 * Holds two composable row-slot lambdas. Each shows a localized label as Text and ignores the
 * RowScope it receives.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

private val helpButton = @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.help),)
}

private val exportButton = @Composable { _: RowScope ->
    Text(text = stringResource(id = R.string.export),)
}

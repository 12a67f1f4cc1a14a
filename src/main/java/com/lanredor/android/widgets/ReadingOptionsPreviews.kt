/*
 * Exposes one composable lambda, through a public object, that shows the localized reading options
 * text.
 */
package com.lanredor.android.widgets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

object ReadingOptionsPreviews {
    val readingOptionsLabel = @Composable {
        Text(text = stringResource(id = R.string.reading_options))
    }
}

/*
 * Captures a context and an outline theme at construction; each composable call resolves the
 * string through that context and tints it with the theme's default text color.
 */
package com.pspdfkit.internal.ui.annotations

import android.content.Context
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.LocalizationUtils

/** Text asking the user to confirm clearing the annotations, tinted with the outline theme's text color. */
internal class ClearAnnotationsConfirmLambda(
    private val context: Context,
    private val theme: OutlineViewThemeConfiguration,
) {
    /**
     * Being composable, this operator can only run inside another composable function.
     */
    @Composable
    operator fun invoke() {
        // The copy keeps body1's typography and replaces only its color.
        Text(
            text = LocalizationUtils.getString(context, R.string.pspdf__clear_annotations_confirm),
            style = MaterialTheme.typography.body1.copy(color = Color(theme.defaultTextColor)),
        )
    }
}

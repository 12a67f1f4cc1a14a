/*
 * Shows the given title string as plain Material text.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CustomStampTitle(title: String) {
    Text(text = title)
}

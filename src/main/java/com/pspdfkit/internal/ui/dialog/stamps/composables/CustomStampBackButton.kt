/*
 * Wraps the custom stamp back icon in a clickable icon button that runs the given back callback.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun CustomStampBackButton(onBackClick: () -> Unit) {
    IconButton(onClick = onBackClick) {
        CustomStampBackIcon()
    }
}

package com.pspdfkit.compose.ui

import android.annotation.SuppressLint
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Represents the popup menu colors.
 *
 * @param backgroundColor The background color of the popup menu.
 * @param foregroundColor The foreground color of the popup menu.
 */
data class PopupMenuColors(
    val backgroundColor: Color,
    val foregroundColor: Color,
) {
    /**
     * This is composable only because the default argument reads MaterialTheme.colors. Any passed
     * palette is mapped the same way: surface becomes the background and onSurface the foreground.
     */
    companion object {
        /** Default [PopupMenuColors] styling with [colors] of surface from the MaterialTheme. */
        @SuppressLint("ComposableNaming")
        @Composable
        fun defaultFromSurface(colors: Colors = MaterialTheme.colors) =
            PopupMenuColors(
                backgroundColor = colors.surface,
                foregroundColor = colors.onSurface,
            )
    }
}

package com.pspdfkit.compose.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Represents the appearance of the popup menu.
 *
 * @param colors The colors to use for the popup menu.
 * @param elevation The elevation of the popup menu, defaults to `3dp`.
 * @param shape The shape of the popup menu, defaults to a rounded corner shape with `8dp` radius.
 * @param containerHorizontalPadding The horizontal padding surrounding the menu items,
 * defaults to `8dp`.
 * @param animationDuration The duration of the popup menu animation, defaults to 500.
 */
data class PopupMenuAppearance(
    val colors: PopupMenuColors,
    val elevation: Dp = 3.dp,
    val shape: Shape = RoundedCornerShape(8.dp),
    val containerHorizontalPadding: Dp = 8.dp,
    val animationDuration: Int = 500,
) {
    /**
     * default() has to be composable because its colors come from the current MaterialTheme, so it
     * can only run inside a composition. Every other field keeps its constructor default: 3dp
     * elevation, 8dp corners, 8dp padding and a duration of 500.
     */
    companion object {
        /** Default [PopupMenuAppearance] styling. */
        @SuppressLint("ComposableNaming")
        @Composable
        fun default() = PopupMenuAppearance(
            colors = PopupMenuColors.defaultFromSurface(),
        )
    }
}

package com.pspdfkit.compose.theme

import androidx.compose.runtime.q1_2
import androidx.compose.ui.graphics.Color

/**
 * Defines the colors used for the toolbar popup menus.
 *
 * @property backgroundColor Background color of toolbar popup menus.
 */
@q1_2
public data class ToolbarPopupColors(
    val backgroundColor: Color,
)

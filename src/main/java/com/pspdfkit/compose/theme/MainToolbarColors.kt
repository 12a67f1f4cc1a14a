package com.pspdfkit.compose.theme

import androidx.compose.runtime.q1_2
import androidx.compose.ui.graphics.Color

/**
 * Defines the color scheme for the main toolbar.
 *
 * Includes colors for the toolbar's background, text, and its associated popup menus.
 * Use the copy() function to modify colors while preserving immutability.
 *
 * @property backgroundColor Background color of the toolbar itself.
 * @property textColor Text color used in the toolbar.
 * @property popup Color scheme for the popup menus associated with toolbar items.
 */
@q1_2
public data class MainToolbarColors(
    val backgroundColor: Color,
    val textColor: Color,
    val popup: ToolbarPopupColors,
)

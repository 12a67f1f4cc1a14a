package com.pspdfkit.compose.theme

import androidx.compose.runtime.q1_2

/**
 * Defines the color scheme for the UI.
 *
 * This class holds the color definitions for different parts of the UI,
 * starting with the main toolbar.
 *
 * @property mainToolbar Color definitions for the main toolbar.
 */
@q1_2
public data class UiColorScheme(
    val mainToolbar: MainToolbarColors,
)
